/*
 * Sets the shared visibility flag to false on each call; repeated calls change nothing further.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class DialogPrimaryAction(
    private val dialogVisibleState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        dialogVisibleState.value = false
    }
}
