/*
 * Sets the hovered state to true when invoked and always returns false.
 */
package compose.views

import androidx.compose.runtime.MutableState

class HoverEnter(private val hoveredState: MutableState<Boolean>) : () -> Boolean {
    override fun invoke(): Boolean {
        hoveredState.value = true
        return false
    }
}
