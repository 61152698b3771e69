/*
 * Hotkey callback that first logs a search-activation event, counted under Tools or Projects by
 * the navigator's current main tab, then turns search mode on through the activate callback.
 */
package views

import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Navigator

/**
 * Records the hotkey search activation for the current main page tab and enables search mode.
 */
internal class SearchActivationAction(
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator,
    private val activate: (Boolean) -> Unit,
) : () -> Unit {

    override fun invoke() {
        statisticsManager.event(
            when (navigator.mainPageTab) {
                // Every tab other than Tools is counted under Projects.
                Tab.Tools -> Counters.UI.Tools
                else -> Counters.UI.Projects
            },
            EventAction.SearchActivation + EventGenerator.Hotkey
        )

        activate(true)
    }
}
