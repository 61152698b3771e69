/*
 * Records a mouse Open action on the online tools popup counter each time it is invoked; it takes
 * no arguments and returns nothing.
 */
package components

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

internal class OnlineToolOpenHandler(private val statisticsManager: StatisticsManager) : () -> Unit {
  override fun invoke() {
    statisticsManager.event(
      Counters.UI.OnlineToolsPopup,
      EventAction.Open + EventGenerator.Mouse
    )
  }
}
