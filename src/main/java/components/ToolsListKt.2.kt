@file:JvmName("ToolsListOpenToolKt")

package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ToolOpenItem
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val stringTable: Array<String> = toolsListStrings

private var flowState = 0

internal fun openTool(
    applicationManager: ApplicationManager,
    statisticsManager: StatisticsManager,
    tool: ApplicationManagerModelLocalEntryModel,
    eventGenerator: EventGenerator,
    eventType: EventType,
    openItem: ToolOpenItem? = null,
    toolActivator: (() -> Unit)? = null,
    onLaunch: () -> Unit
) {
    if (!tool.isInstalled) return
    applicationManager.launch {
        val index = flowState
        statisticsManager.event(Counters.UI.Tools, EventAction.Launch + eventGenerator + eventType)
        if (toolActivator == null) {
            applicationManager.activateApplication(
                tool.feedItem.applicationType,
                tool.channelId,
                openItem?.feedItem
            )
            if (index == 0) return@launch
        }
        toolActivator!!()
    }
    GlobalScope.launch {
        delay(3000)
        onLaunch()
    }
}
