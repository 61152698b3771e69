/*
 * Abstracts how transient messages are shown, so callers can await the user's response as a
 * nullable Boolean.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.SnackbarInfo

interface SnackbarManager {
    // Shows the message; true when its action was taken, null when the same message is already shown.
    suspend fun showSnackbar(info: SnackbarInfo): Boolean?
}
