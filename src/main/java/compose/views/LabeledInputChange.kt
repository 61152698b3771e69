/*
 * Change callback that writes each new text into the held MutableState, so composables reading
 * that state recompose.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class LabeledInputChange(private val textState: MutableState<String>) :
  (String) -> Unit {
  override fun invoke(value: String) {
    textState.value = value
  }
}
