/*
 * Adapts a ScaffoldState into a plain callback that launches ShowSnackbarJob on GlobalScope, so
 * callers need not suspend.
 */
package compose.views

import androidx.compose.material.ScaffoldState

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ShowSnackbarAction(private val scaffoldState: ScaffoldState) : () -> Unit {

  override fun invoke() {
    GlobalScope.launch { ShowSnackbarJob.invoke(scaffoldState) }
  }
}
