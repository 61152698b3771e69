/*
 * Click handler that launches an installed tool. It marks the entry as opening, fires the
 * launching callback, then calls `openTool` as a mouse-triggered installed-tool event. The
 * launched callback is wrapped so it runs on launch.
 */
package components

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager

class ToolsListInstalledLaunch(
  private val onToolLaunching: (() -> Unit),
  private val applicationManager: ApplicationManager,
  private val statisticsManager: StatisticsManager,
  private val entry: ApplicationManagerModelLocalEntryModel,
  private val onToolLaunched: (() -> Unit),
  private val openingState: MutableState<Boolean>
) : () -> Unit {
  /**
   * `openingState` is set before `openTool` runs, so the entry shows as opening even while the
   * launch is still in progress.
   */
  override operator fun invoke() {
    openingState.value = true
    onToolLaunching.invoke()
    openTool(applicationManager = applicationManager, statisticsManager = statisticsManager, tool =
        entry, eventGenerator = EventGenerator.Mouse, eventType = EventType.Installed,
        onLaunch = ToolsListLaunchedAction(onToolLaunched = onToolLaunched))
  }
}
