package compose.views

import androidx.compose.runtime.MutableState

internal class KitchenSinkControls7Callback(private val textState: MutableState<String>) :
  (String) -> Unit {
  override fun invoke(value: String) {
    textState.value = value
  }
}
