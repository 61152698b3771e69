/*
 * Callback that records a tab-switch statistics event tagged as hotkey-generated, then navigates
 * to the Projects tab.
 */
package views

import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Navigator

internal class MainProjectsTabAction(
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator,
): () -> Unit {

    /**
     * The event call runs before changeTab, and let ignores the event's result.
     */
    override fun invoke() = statisticsManager.event(
        Counters.UI.SelfTabs, EventAction.Switch + EventGenerator.Hotkey
    ).let {
        navigator.changeTab(Tab.Projects)
    }
}
