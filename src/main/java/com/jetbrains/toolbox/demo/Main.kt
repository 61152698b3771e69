/*
 * Provides composable lambdas that make a SnackbarHost render each snackbar as a dismissable
 * snackbar.
 */
@file:JvmName("MainSnackbarKt")

package com.jetbrains.toolbox.demo

import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import compose.components.snackbars.DismissableSnackbar

val dismissableSnackbar: @Composable (SnackbarData) -> Unit = { snackbarData ->
    DismissableSnackbar(data = snackbarData)
}

/**
 * Uses dismissableSnackbar as the content for every snackbar shown from this host state.
 */
val snackbarHost: @Composable (SnackbarHostState) -> Unit = { snackbarHostState ->
    SnackbarHost(hostState = snackbarHostState, snackbar = dismissableSnackbar)

}
