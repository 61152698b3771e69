/*
 * Callback that clears the search text by sending an empty TextFieldValue to the change handler.
 */
package views

import androidx.compose.ui.text.input.TextFieldValue

/**
 * Clears the search field.
 */
internal class ClearSearchAction(
    private val onValueChange: (TextFieldValue) -> Unit,
) : () -> Unit {
    override fun invoke() = onValueChange(TextFieldValue(""))
}
