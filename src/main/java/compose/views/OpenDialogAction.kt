/*
 * Click callback that sets the held Boolean state to true and never resets it.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class OpenDialogAction(private val dialogVisibleState: MutableState<Boolean>) :
  () -> Unit {

  // Makes the dialog visible.
  override fun invoke() {
    dialogVisibleState.value = true
  }
}
