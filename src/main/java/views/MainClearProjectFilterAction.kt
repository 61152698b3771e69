/*
 * Acts as a no-argument callback that empties the project filter's text field state.
 */
package views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class MainClearProjectFilterAction(
    private val projectFilterState: MutableState<TextFieldValue>,
): () -> Unit {

    override fun invoke() {
        // Skips the write when the filter is already empty, so no redundant state update happens.
        if (projectFilterState.value.text.isNotEmpty()) {
            projectFilterState.value = TextFieldValue("")
        }
    }
}
