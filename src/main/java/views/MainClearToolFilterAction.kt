/*
 * Acts as a no-argument callback that empties the tool filter's text field state.
 */
package views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class MainClearToolFilterAction(
    private val toolFilterState: MutableState<TextFieldValue>,
): () -> Unit {

    override fun invoke() {
        // Skips the write when the filter is already empty, so no redundant state update happens.
        if (toolFilterState.value.text.isNotEmpty()) {
            toolFilterState.value = TextFieldValue("")
        }
    }
}
