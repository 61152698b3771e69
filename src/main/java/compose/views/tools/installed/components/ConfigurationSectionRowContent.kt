/*
 * Shows a link button that opens the user VM options file for one installed tool. A click records
 * a statistics event and then starts a coroutine, with applicationManager as its scope, that asks
 * the manager to open the file.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.LinkButton

import kotlinx.coroutines.launch

import org.xnap.commons.i18n.I18n

class ConfigurationSectionRowContent(
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager,
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val osIntegration: OSIntegrationManager
) {
    @Composable
    operator fun invoke(
        scope: RowScope
    ) {
        // The statistics event is sent before the coroutine is launched, so the click is counted
        // whether or not opening the file succeeds later.
        LinkButton(
            i18n.tr(""),
            onClick = {
                statisticsManager.event(Counters.UI.VMOptions, EventAction.Open + EventGenerator.Mouse)
                applicationManager.launch {
                    // The tool's application type and channel id select the file, and
                    // osIntegration is passed through to the manager.
                    applicationManager.openUserVmOptionsFile(tool.feedItem.applicationType, tool.channelId, osIntegration)
                }
            }
        )
    }
}
