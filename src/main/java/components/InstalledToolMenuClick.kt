/*
 * Handles clicks in an installed tool's menu, where the clicked item arrives as an integer key and
 * picks one action. Some keys call straight into ApplicationManager or the uninstall callback,
 * some launch coroutines through applicationManager.launch, and the navigation keys record a
 * statistics event before opening a screen. After any key, known or not, the click is also logged:
 * the key indexes a list of action names that is decoded once in the companion object. The three
 * install action classes are the coroutine blocks used for rollback, installing a skipped update
 * and installing the update on a new channel.
 */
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
import kotlinx.coroutines.CoroutineScope
import com.jetbrains.toolbox.OSIntegrationManager
import navigation.Screen

// The installed tool's menu: each item's value is the number of its action (the action keys are hidden strings, all alike).
internal class InstalledToolMenuClick(
  private val applicationManager: ApplicationManager,
  private val statisticsManager: StatisticsManager,
  private val navigator: Navigator,
  private val entry: ApplicationManagerModelLocalEntryModel,
  private val onUninstalling: (info: ToolUninstallInfo) -> Unit,
  private val event: Counters.UI,
  private val eventData: EventData,
  private val osIntegration: OSIntegrationManager,
) : (Int) -> Unit {
  override fun invoke(key: Int) {
    when (key) {
      // The uninstall itself is left to the caller; this only hands over the tool's name, type and
      // channel.
      0 -> onUninstalling(ToolUninstallInfo(entry.feedItem.name, entry.feedItem.applicationType, entry.channelId))

      2 -> applicationManager.launch {
        applicationManager.updateApplication(entry.feedItem.applicationType, entry.channelId)
      }

      3 -> applicationManager.launch {
        applicationManager.downgradeApplication(entry.feedItem.applicationType, entry.channelId)
      }

      1 -> applicationManager.openResharperSettings(entry.feedItem)

      // Each action object is a suspend block run inside the launched coroutine, so this call
      // returns before the install starts.
      4 -> applicationManager.launch(
        block = InstallRollbackAction(applicationManager, entry, null)
      )

      10 -> applicationManager.launch(
        block = InstallSkippedUpdateAction(applicationManager, entry, null)
      )

      5 -> applicationManager.launch(
        block = InstallUpdateInNewChannelAction(applicationManager, entry, null)
      )

      6 -> applicationManager.launch(
        block = OpenToolPathAction(osIntegration, entry)
      )

      // The What's New statistic is recorded before navigating, so it is logged even if the screen
      // is never shown.
      8 -> {
        val feedItem = entry.feedItem
        statisticsManager.whatsNew(
          action = EventAction.Open,
          generator = EventGenerator.Mouse,
          tool = feedItem,
          source = EventSource.ToolTab
        )
        navigator.navigate(
          Screen.WhatsNewInInstalledTool(
            toolVersion = feedItem,
            applicationIdAndChannel = ApplicationIdAndChannel(feedItem.applicationType, entry.channelId),
            isDetected = entry.isDetected,
            installedViaLink = entry.settings?.installedViaLink ?: false
          )
        )
      }

      7 -> {
        statisticsManager.event(
          event = Counters.UI.ToolSettings,
          data = EventAction.Open + EventGenerator.Mouse
        )
        navigator.navigate(
          Screen.InstalledToolSettings(
            idAndChannel = ApplicationIdAndChannel(entry.feedItem.applicationType, entry.channelId),
            installedViaLink = entry.settings?.installedViaLink ?: false
          )
        )
      }

      9 -> navigator.navigate(
        Screen.ToolVersions(
          applicationId = entry.feedItem.applicationType,
          name = entry.feedItem.name
        )
      )

    }

    // Keys outside actionKeys fall back to an empty name, and if SelectedItem returns null for the
    // name, no event is sent.
    SelectedItem.mapValueToEventData(actionKeys.getOrElse(key) { "" })?.let { selectedItem ->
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

    /**
     * Only the first segment's length is passed in. Every later length is the char code of the
     * single character after the previous segment. For example, with firstLength 9, chars 0–8 are
     * decoded, data[9] gives the next length, and that segment starts at 10. The loop ends through
     * the return once start reaches the end of data.
     */
    private fun MutableList<String>.addDecodedSegments(data: String, firstLength: Int, key: Int) {
      var start = 0
      var length = firstLength
      while (data.isNotEmpty()) {
        add(decode(key, data.substring(start, start + length)))
        start += length
        if (start >= data.length) return
        length = data[start].code
        start++
      }
    }

    private fun decode(key: Int, segment: String): String {
      val chars = segment.toCharArray()
      // A single-character segment gets an extra XOR with 0x52 before the shared per-position XOR
      // below.
      if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x52).toChar()
      }
      for (i in chars.indices) {
        // The mask repeats every seven characters, so position 9 uses keyMask[2] combined with the
        // key.
        chars[i] = (chars[i].code xor (key xor keyMask[i % 7])).toChar()
      }
      // Interning makes equal decoded names share one String instance.
      return String(chars).intern()
    }
  }
}

// The menu's install actions: roll back, install the skipped update, install the update as another instance.
internal class InstallRollbackAction(
  private val applicationManager: ApplicationManager,
  private val entry: ApplicationManagerModelLocalEntryModel,
  @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (CoroutineScope) -> Unit {
  /**
   * If there is no rollback build, nothing happens. The completion argument is never used.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    entry.installRollback?.let { applicationManager.installApplication(it.feedItem.applicationType, it.feedItem.build) }
  }
}

/**
 * Installs the build of the skipped update, and does nothing when the entry has none.
 */
internal class InstallSkippedUpdateAction(
  private val applicationManager: ApplicationManager,
  private val entry: ApplicationManagerModelLocalEntryModel,
  @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    entry.skippedUpdate?.let { applicationManager.installApplication(it.feedItem.applicationType, it.feedItem.build) }
  }
}

/**
 * Installs the default update's build with newChannel = true, and does nothing when there is no
 * default update.
 */
internal class InstallUpdateInNewChannelAction(
  private val applicationManager: ApplicationManager,
  private val entry: ApplicationManagerModelLocalEntryModel,
  @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    entry.defaultUpdate?.let { applicationManager.installApplication(it.feedItem.applicationType, it.feedItem.build, newChannel = true) }
  }
}
