/*
 * Shows a link-styled button that records an UpdateAll mouse event under the tools UI counter and
 * then calls the update callback it was given.
 */
package components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.LinkButton

internal class ToolsListUpdateButton(
    private val buttonText: String,
    private val statisticsManager: StatisticsManager,
    private val updateAllApplications: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        LinkButton(
            buttonText,
            {
                // The event is sent before the callback runs, so it is recorded even if the update
                // fails.
                statisticsManager.event(Counters.UI.Tools, EventAction.UpdateAll + EventGenerator.Mouse)
                updateAllApplications()
            },
            style = MaterialTheme.typography.subtitle2,
        )
    }
}
