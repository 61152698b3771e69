/*
 * Shows a tool's other versions in a grid with only the default top and bottom padding, and logs
 * each install click from the grid as a statistics event.
 */
package compose.views.tools.installed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import components.layout.View
import components.layout.defaultViewContentPaddings
import compose.components.ToolVersionsGrid

@Composable
fun OtherVersions(model: ApplicationManagerModelRemoteEntryModel) {
    // Read during composition, because the install callback is not composable and cannot read the
    // composition local itself.
    val statisticsManager = LocalStatisticsManager.current
    View(
        paddings = PaddingValues(
            bottom = defaultViewContentPaddings.calculateBottomPadding(),
            top = defaultViewContentPaddings.calculateTopPadding(),
        )
    ) {
        // Each event joins the install action, the item's application type and build, the event
        // data supplied by the grid, and the OtherVersions source.
        ToolVersionsGrid(
            tool = model,
            onItemInstall = { remoteFeedItem, eventGenerator ->
                statisticsManager.event(
                    Counters.UI.InstalledTools,
                    EventAction.Install + EventData.Tool(remoteFeedItem.applicationType) +
                        EventData.Build(remoteFeedItem.build) + eventGenerator + EventSource.OtherVersions
                )
            }
        )
    }
}
