/*
 * Declares the navigation contract: an observable current screen, the screen before it, the main
 * page tab, and operations to open a screen, go back or switch tabs. navigate and back take an
 * EventGenerator that defaults to Mouse.
 */
package compose.navigation

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.EventGenerator
import navigation.Screen

interface Navigator {
    val current: MutableState<Screen>
    val previousScreen: Screen?
    val mainPageTab: Tab

    fun navigate(screen: Screen, generator: EventGenerator = EventGenerator.Mouse)
    fun back(generator: EventGenerator = EventGenerator.Mouse)
    fun changeTab(tab: Tab? = null)
}
