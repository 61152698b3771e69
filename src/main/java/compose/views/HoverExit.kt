/*
 * Sets the hovered state to false when invoked and always returns false.
 */
package compose.views

import androidx.compose.runtime.MutableState

class HoverExit(private val hoveredState: MutableState<Boolean>) : () -> Boolean {
    override fun invoke(): Boolean {
        hoveredState.value = false
        return false
    }
}
