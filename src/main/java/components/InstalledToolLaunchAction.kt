/*
 * Wraps a tool launch as a no-argument function value. Invoking it runs onToolLaunching, then
 * calls openTool for the entry and item, recording the launch as a mouse event of type
 * ChildInstalled. It passes a lambda that runs onToolLaunched.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ToolOpenItem
import com.jetbrains.toolbox.manager.StatisticsManager

internal class InstalledToolLaunchAction(
    val onToolLaunching: () -> Unit,
    val applicationManager: ApplicationManager,
    val statisticsManager: StatisticsManager,
    val entry: ApplicationManagerModelLocalEntryModel,
    val item: ToolOpenItem,
    val onToolLaunched: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Runs before openTool starts. Whether and when onToolLaunched fires is decided by
        // openTool through the trailing lambda.
        onToolLaunching()
        // The seventh parameter of openTool keeps its default value
        openTool(
            applicationManager,
            statisticsManager,
            entry,
            EventGenerator.Mouse,
            EventType.ChildInstalled,
            item,
        ) { onToolLaunched() }
    }
}
