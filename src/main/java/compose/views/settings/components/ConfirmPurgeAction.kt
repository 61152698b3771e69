/*
 * Confirms a purge: it hides the dialog, then in a coroutine on the application manager marks
 * removal as running, purges old versions and clears the mark.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationManager
import kotlinx.coroutines.launch

class ConfirmPurgeAction(
    private val applicationManager: ApplicationManager,
    private val dialogState: MutableState<Boolean>,
    private val removingState: MutableState<Boolean>
) : () -> Unit
{
    override operator fun invoke()
    {
        // The dialog closes before the launch so it is already gone while the purge runs.
        dialogState.value = false
        applicationManager.launch()
        {
            removingState.value = true
            applicationManager.purgeOldVersions(false)
            removingState.value = false
        }
    }
}
