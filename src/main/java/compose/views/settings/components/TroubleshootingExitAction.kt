/*
 * Pointer-exit handler that sets the given cursor state back to the default pointer and always
 * returns false.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerIcon

class TroubleshootingExitAction(private val cursorState: MutableState<PointerIcon>) : () -> Boolean {

    override fun invoke(): Boolean {
        cursorState.value = PointerIcon.Default

        return false
    }
}
