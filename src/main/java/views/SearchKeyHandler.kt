package views

import androidx.compose.ui.awt.awtEventOrNull

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Handles search input in native application window and activates the search input bar on main screen.
 */
internal class SearchKeyHandler(
    private val onValueChange: (TextFieldValue) -> Unit,
    private val focusRequester: FocusRequester,
    private val isFocused: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean = handleKey(event.awtEventOrNull as java.awt.event.KeyEvent)

    /**
     * Handle key event on application window.
     *
     * Activates the search input with the typed character if the search field isn't focused,
     * neither Meta nor Ctrl is held and the key is a letter or digit.
     */
    private fun handleKey(event: java.awt.event.KeyEvent) = with(event) {

        val inputModifiersActive =
            isMetaDown || isControlDown

        var inputProcessed = false
        if (!isFocused.value && !inputModifiersActive && keyChar.isLetterOrDigit()) {
            onValueChange(TextFieldValue(keyChar.toString(), TextRange(1)))
            focusRequester.requestFocus()
            inputProcessed = true
        }

        inputProcessed
    }
}
