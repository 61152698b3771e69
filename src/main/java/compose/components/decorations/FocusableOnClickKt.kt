/*
 * Makes an element a focus target and requests focus for it whenever a tap on it is detected.
 */
package compose.components.decorations

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.input.pointer.pointerInput

// Makes the element focusable and moves focus to it when it is tapped.
public fun Modifier.focusableOnClick(): Modifier = this.composed { 

    // remember keeps one requester across recompositions, so the tap handler calls the same one
    // that is attached below.
    val focusRequester = remember { FocusRequester() }

    // The requester comes before focusTarget so that it addresses that target.
    this
    .focusRequester(focusRequester)
    .focusTarget()
    .pointerInput(Unit){
        // Keyed on Unit, the gesture loop is not restarted on recomposition, which works because
        // the requester it captures is remembered.
        detectTapGestures(onTap = {focusRequester.requestFocus()})
    }    
}
