/*
 * A callback that records a mouse-triggered troubleshoot event for the account UI and then runs
 * the supplied handler. The event is logged first, so it is sent even if the handler throws.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

internal class TroubleshootAction(
    val statisticsManager: StatisticsManager,
    val onTroubleshootRequest: () -> Unit
) : () -> Unit {
    override fun invoke() {
        statisticsManager.event(Counters.UI.JetBrainsAccount, EventAction.Troubleshoot + EventGenerator.Mouse)
        onTroubleshootRequest()
    }

}
