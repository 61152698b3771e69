/*
 * Change callback that stores each new text into the held MutableState.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class TextInputChange(
    private val textState: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        textState.value = text
    }
}
