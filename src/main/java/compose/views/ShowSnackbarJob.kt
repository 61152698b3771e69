/*
 * Shows a short snackbar on the scaffold's host, using the message and action label from
 * SnackbarInfo.test().
 */
package compose.views

import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration

import com.jetbrains.toolbox.SnackbarInfo

internal object ShowSnackbarJob : suspend (ScaffoldState) -> Unit {

  override suspend fun invoke(scaffoldState: ScaffoldState) {
    val snackbarInfo = SnackbarInfo.test()
    // Suspends until the snackbar is dismissed or its action is pressed.
    scaffoldState.snackbarHostState.showSnackbar(
      message = snackbarInfo.legacyMessage,
      actionLabel = snackbarInfo.legacyActionLabel,
      duration = SnackbarDuration.Short)
  }
}
