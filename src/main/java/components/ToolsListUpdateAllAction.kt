/*
 * Starts updateAllInstalledApplications in a coroutine launched on the ApplicationManager, so
 * invoke returns without waiting.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import kotlinx.coroutines.launch

internal class ToolsListUpdateAllAction(
    private val applicationManager: ApplicationManager
) : () -> Unit {
    override fun invoke() {
        applicationManager.launch {
            applicationManager.updateAllInstalledApplications()
        }
    }
}
