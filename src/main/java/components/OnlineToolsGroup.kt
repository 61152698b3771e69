/*
 * Renders one OnlineTool row per entry in onlineTools, then a spacer only when the available group
 * is visible. Each row's uninstall request is written into the shared uninstallingToolState. Each
 * row's launch action calls onToolLaunching and then openTool, with an activator that opens the
 * tool's home URL.
 */
package components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.ToolUninstallInfo
import compose.components.layout.CollapsibleColumnScope

@Composable
internal fun CollapsibleColumnScope.onlineToolsGroup(
    onlineTools: List<ApplicationManagerModelLocalEntryModel>,
    uninstallingToolState: MutableState<ToolUninstallInfo?>,
    availableGroupVisible: Boolean,
    onToolLaunching: () -> Unit,
    applicationManager: ApplicationManager,
    statisticsManager: StatisticsManager,
    onToolLaunched: () -> Unit
) {
    // Read during composition, because a CompositionLocal's current value cannot be read inside
    // the plain click lambda below.
    val urlHandler = LocalOsIntegration.current
    for (tool in onlineTools) {
        // Keying by application type plus channel keeps each row's remembered state with its own
        // tool when entries are added, removed or reordered.
        key(ApplicationIdAndChannel(tool.feedItem.applicationType, tool.channelId)) {
            // The remembered uninstall callback is rebuilt only when uninstallingToolState itself
            // changes, so rows get a stable lambda across recompositions.
            OnlineTool(
                tool,
                remember(uninstallingToolState) {
                    { info: ToolUninstallInfo -> uninstallingToolState.value = info }
                },
                {
                    onToolLaunching()
                    openTool(
                        applicationManager,
                        statisticsManager,
                        tool,
                        EventGenerator.Mouse,
                        EventType.Online,
                        toolActivator = {
                            urlHandler.openUrl(tool.feedItem.homeUrl)
                        }
                    ) {
                        // Passed to openTool as its trailing callback, as a separate action from
                        // toolActivator.
                        onToolLaunched()
                    }
                }
            )
        }
    }
    if (availableGroupVisible) {
        ToolsGroupSpacer()
    }
}
