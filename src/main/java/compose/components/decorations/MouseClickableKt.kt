package compose.components.decorations

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.forEachGesture
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.input.pointer.pointerInput
import java.awt.event.MouseEvent

@Composable
fun Modifier.mouseClickable(onClick: () -> Unit) =
    composed {
        // Last AWT mouse event seen, so the click handler can check which button was pressed
        var lastEvent by remember { mutableStateOf<MouseEvent?>(null) }
        pointerInput(Unit) {
            forEachGesture {
                awaitPointerEventScope {
                    val event = awaitPointerEvent()
                    lastEvent = event.awtEventOrNull
                }
            }
        }.focusProperties { canFocus = false; enter = { FocusRequester.Cancel } }.clickable { // keys reach a list through the window's hotkeys: a clicked row and what it holds take no focus
            val event = lastEvent
            if (event == null || event.button == MouseEvent.BUTTON1) {
                onClick()
            }
        }
    }
