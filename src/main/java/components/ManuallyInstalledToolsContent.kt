/*
 * Composes one ManuallyInstalledTool row for each entry in the list, in list order, and then adds
 * a ToolsGroupSpacer only when a later group is visible. A row's uninstall callback stores its
 * info in the shared uninstallingToolState. Its launch callback runs onToolLaunching first, then
 * openTool, which gets onToolLaunched as its onLaunch callback.
 */
package components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.ToolUninstallInfo
import compose.components.layout.CollapsibleColumnScope

/**
 * Renders the content of the "Manually installed" group
 */
class ManuallyInstalledToolsContent(
    private val manuallyInstalledTools: List<ApplicationManagerModelLocalEntryModel>,
    private val uninstallingToolState: MutableState<ToolUninstallInfo?>,
    private val autoInstalledGroupVisible: Boolean,
    private val onlineGroupVisible: Boolean,
    private val availableGroupVisible: Boolean,
    private val onToolLaunching: () -> Unit,
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val onToolLaunched: () -> Unit
) {

    @Composable
    fun invoke(scope: CollapsibleColumnScope) {
        manuallyInstalledTools.forEach {
            // The key is the application type plus channel, so each row's composition state
            // follows its tool when the list is reordered or entries are added or removed.
            key(ApplicationIdAndChannel(it.feedItem.applicationType, it.channelId)) {
                ManuallyInstalledTool(
                    it,
                    {
                        uninstallingToolState.value = it
                    }
                ) {
                    onToolLaunching()
                    // Records the launch as a mouse-generated event of the ManuallyInstalled type.
                    openTool(applicationManager, statisticsManager, it, EventGenerator.Mouse, EventType.ManuallyInstalled, onLaunch = {
                        onToolLaunched()
                    })
                }
            }
        }

        // The spacer only separates this group from a group below it, so when all three flags are
        // false nothing follows the last row.
        if (autoInstalledGroupVisible || onlineGroupVisible || availableGroupVisible) {
            ToolsGroupSpacer()
        }
    }
}
