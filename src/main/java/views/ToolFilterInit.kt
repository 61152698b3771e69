/*
 * Supplies the tool filter's initial state: a fresh mutable text field value with empty text on
 * each invocation.
 */
package views

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue

internal class ToolFilterInit : Function0<androidx.compose.runtime.MutableState<TextFieldValue>> {
    override fun invoke() = mutableStateOf(TextFieldValue(""))
}
