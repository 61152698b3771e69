/*
 * Callable that sets the shared expanded flag to true when invoked.
 */
package views

import androidx.compose.runtime.MutableState

internal class AuthenticationWarningExpand(
  private val expandedState: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    expandedState.value = true
  }
}
