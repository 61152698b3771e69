/*
 * Renders one row for each automatically installed tool inside a collapsible column. Each row
 * keeps its own short-lived launching flag and shows an update badge based on the remote model.
 * Clicking a row sets its launching flag, calls onToolLaunching, and then opens the tool through
 * openTool, which reports onToolLaunched. Uninstall requests are written to the shared
 * uninstallingToolState for a caller to act on. A spacer follows only when another tools group is
 * visible.
 */
package components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.ToolUninstallInfo
import compose.components.decorations.rememberResettableState
import compose.components.layout.CollapsibleColumnScope

@Composable
internal fun CollapsibleColumnScope.InstalledToolsContent(
    automaticallyInstalledTools: List<ApplicationManagerModelLocalEntryModel>,
    modelJson: ModelJson,
    uninstallingToolState: MutableState<ToolUninstallInfo?>,
    onlineGroupVisible: Boolean,
    availableGroupVisible: Boolean,
    onToolLaunching: () -> Unit,
    applicationManager: ApplicationManager,
    statisticsManager: StatisticsManager,
    onToolLaunched: () -> Unit,
) {
    for (tool in automaticallyInstalledTools) {
        // Keying by application type and channel keeps each row's remembered launching flag
        // attached to its own tool when the list changes order.
        key(
            ApplicationIdAndChannel(
                tool.feedItem.applicationType,
                tool.channelId
            )
        ) {
            // Launching flag that falls back to false after 3 seconds
            val resettableState = rememberResettableState(false, 3000L)
            // Only application type is compared, not channel. For example, installed stable and
            // beta entries of one type both show an update if any remote entry has that type.
            val isUpdateAvailable = modelJson.remote.any {
                it.feedItem.applicationType == tool.feedItem.applicationType
            }
            val isToolLaunching = resettableState.value
            InstalledTool(
                tool,
                false,
                false,
                isUpdateAvailable,
                isToolLaunching,
                {
                    // The flag is set before the launch so the row shows as launching at once; the
                    // timeout above clears it.
                    resettableState.value = true
                    onToolLaunching()
                    openTool(
                        applicationManager = applicationManager,
                        statisticsManager = statisticsManager,
                        tool = tool,
                        eventGenerator = EventGenerator.Mouse,
                        eventType = EventType.Installed,
                        onLaunch = { onToolLaunched() }
                    )
                },
                remember(uninstallingToolState) {
                    { toolInfo: ToolUninstallInfo ->
                        uninstallingToolState.value = toolInfo
                    }
                },
            )
        }
    }
    if (onlineGroupVisible || availableGroupVisible) ToolsGroupSpacer()
}
