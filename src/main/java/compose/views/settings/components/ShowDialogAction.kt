/*
 * Callable that opens a dialog by setting its shared visibility state to true.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

class ShowDialogAction(private val dialogState: MutableState<Boolean>) : (() -> Unit)
{
    override operator fun invoke() { dialogState.value = true }
}
