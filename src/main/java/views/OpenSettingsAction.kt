/*
 * Opens the settings screen: it first records a mouse-triggered open event, then navigates to a
 * new Screen.Settings.
 */
package views

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Navigator
import navigation.Screen

/**
 * Opens the settings.
 */
internal suspend fun openSettings(statisticsManager: StatisticsManager, navigator: Navigator) {
    // The event is recorded before navigating, so it is logged even if navigation throws.
    statisticsManager.event(Counters.UI.SelfSettings, EventAction.Open + EventGenerator.Mouse)
    navigator.navigate(Screen.Settings())
}
