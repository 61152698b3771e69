/*
 * Creates a fresh, empty SnackbarHostState on every call, with nothing shared.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.SnackbarHostState

object SnackbarHostStateFactory {
    operator fun invoke(): SnackbarHostState = SnackbarHostState()
}
