/*
 * Wraps a MutableState as a string callback; each call overwrites the state's value with the given
 * text.
 */
package compose.views

import androidx.compose.runtime.MutableState

class KitchenSinkControls8Lambda(private val inputState: MutableState<String>) :
    (String) -> Unit {
    override operator fun invoke(text: String): Unit {
        inputState.value = text
    }
}
