/*
 * Click handler for the leftover IDE directories link: it records a mouse-open event on that
 * counter first, then navigates to a new leftover directories screen.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Navigator
import navigation.Screen

internal class ToolsSectionOpenLeftovers(
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator,
) : () -> Unit {

    override fun invoke() {
        statisticsManager.event(Counters.UI.LeftoverIDEDirectories, EventAction.Open.plus(EventGenerator.Mouse))
        navigator.navigate(Screen.LeftoverIDEDirectories())
    }
}
