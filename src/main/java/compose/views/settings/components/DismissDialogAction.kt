/*
 * Callable that hides a dialog by setting its shared visibility state to false.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

class DismissDialogAction(private val dialogState: MutableState<Boolean>) : (() -> Unit)
{
    override operator fun invoke() { dialogState.value = false }
}
