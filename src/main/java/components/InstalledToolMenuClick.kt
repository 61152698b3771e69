package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.analytics.SelectedItem
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.ToolUninstallInfo
import compose.navigation.Navigator
import kotlinx.coroutines.launch
import navigation.Screen

private class InstalledToolMenuClick(
  private val applicationManager: ApplicationManager,
  private val statisticsManager: StatisticsManager,
  private val navigator: Navigator,
  private val entry: ApplicationManagerModelLocalEntryModel,
  private val onUninstalling: (info: ToolUninstallInfo) -> Unit,
  private val event: Counters.UI,
  private val eventData: EventData,
) : (actionKey: String) -> Unit {
  override fun invoke(key: String) {
    when (key) {
      actionKeys[0] -> onUninstalling(ToolUninstallInfo(entry.feedItem.name, entry.feedItem.applicationType, entry.channelId))

      actionKeys[2] -> applicationManager.launch {
        applicationManager.updateApplication(entry.feedItem.applicationType, entry.channelId)
      }

      actionKeys[3] -> applicationManager.launch {
        applicationManager.downgradeApplication(entry.feedItem.applicationType, entry.channelId)
      }

      actionKeys[4] -> applicationManager.launch(
        block = InstalledToolMenuAction1(applicationManager, entry, null)
      )

      actionKeys[10] -> applicationManager.launch(
        block = InstalledToolMenuAction2(applicationManager, entry, null)
      )

      actionKeys[5] -> applicationManager.launch(
        block = InstalledToolMenuAction3(applicationManager, entry, null)
      )

      actionKeys[6] -> applicationManager.launch(
        block = InstalledToolMenuAction4(applicationManager, entry, null)
      )

      actionKeys[8] -> {
        val feedItem = entry.feedItem
        statisticsManager.whatsNew(
          actionId = EventAction.Open,
          event = EventGenerator.Mouse,
          feedItem = feedItem,
          source = EventSource.ToolTab
        )
        navigator.navigate(
          destination = Screen.WhatsNewInInstalledTool(
            feed = feedItem,
            applicationIdAndChannel = ApplicationIdAndChannel(feedItem.applicationType, entry.channelId),
            isInstalled = entry.isDetected,
            installedViaLink = entry.settings?.installedViaLink ?: false
          )
        )
      }

      actionKeys[7] -> {
        statisticsManager.event(
          event = Counters.UI.ToolSettings,
          actionId = EventAction.Open + EventGenerator.Mouse
        )
        navigator.navigate(
          destination = Screen.InstalledToolSettings(
            toolId = ApplicationIdAndChannel(entry.feedItem.applicationType, entry.channelId),
            installedViaLink = entry.settings?.installedViaLink ?: false
          )
        )
      }

      actionKeys[9] -> navigator.navigate(
        destination = Screen.ToolVersions(
          toolId = entry.feedItem.applicationType,
          toolName = entry.feedItem.name
        )
      )

    }

    SelectedItem.mapValueToEventData(key)?.let { selectedItem ->
      statisticsManager.event(event, eventData + EventAction.Action + selectedItem)
    }
  }

  companion object {
    private val keyMask = intArrayOf(47, 33, 30, 11, 68, 15, 82)

    // Two blocks of length-prefixed encoded segments, each decoded with its own key
    private val actionKeys = buildList<String> {
      addDecodedSegments("", 9, 4)
      addDecodedSegments("", 14, 51)
    }

    private fun MutableList<String>.addDecodedSegments(data: String, firstLength: Int, key: Int) {
      var start = 0
      var length = firstLength
      while (true) {
        add(decode(key, data.substring(start, start + length)))
        start += length
        if (start >= data.length) return
        length = data[start].code
        start++
      }
    }

    private fun decode(key: Int, segment: String): String {
      val chars = segment.toCharArray()
      if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x52).toChar()
      }
      for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor keyMask[i % 7])).toChar()
      }
      return String(chars).intern()
    }
  }
}
