/*
 * Adds a desktop keyboard modifier that takes focus once and turns Enter and Escape presses, read
 * from the underlying AWT event, into caller callbacks.
 */
package compose.components.decorations

import androidx.compose.foundation.focusable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.awt.awtEventOrNull

/**
 * Requests focus when first composed and runs [onEnter] or [onEscape] when the
 * matching key is pressed, releasing focus before the action is called.
 */
fun Modifier.keyboardActions(
    onEnter: (() -> Unit)? = null,
    onEscape: (() -> Unit)? = null,
    enabled: Boolean = true
): Modifier = composed {
    // Remembered so the launched effect and the modifier chain share one requester across
    // recompositions.
    val focusRequester = remember { FocusRequester() }

    // Keyed on Unit, so focus is requested once on entry, not on every recomposition.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    focusRequester(focusRequester)
        .focusable(enabled = enabled)
        .onPreviewKeyEvent {
            // 401 is java.awt.event.KeyEvent.KEY_PRESSED
            if (it.awtEventOrNull?.id == 401) {
                // Matches on the AWT extended key code; a null callback lets the key pass through
                // unconsumed.
                if (it.awtEventOrNull?.extendedKeyCode == Key.Enter.nativeKeyCode && onEnter != null) {
                    focusRequester.freeFocus()
                    onEnter()
                    return@onPreviewKeyEvent true
                }

                if (it.awtEventOrNull?.extendedKeyCode == Key.Escape.nativeKeyCode && onEscape != null) {
                    focusRequester.freeFocus()
                    onEscape()
                    return@onPreviewKeyEvent true
                }
            }
            // Key releases, other keys and events without an AWT source go on to the rest of the
            // hierarchy.
            false
        }
}
