/*
 * Handles a string choice from the online tools popup. Only a string equal to eventValues[1] does
 * anything. It records a popup Remove action and an online Uninstall event on the Tools counter,
 * then passes uninstall info with the final flag set to true to the callback. eventValues is built
 * once, using a single key of 82 and length-prefixed chunks.
 */
package components

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.analytics.SelectedItem
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.ToolUninstallInfo

internal class OnlineToolChoiceHandler(
  private val statisticsManager: StatisticsManager,
  private val onUninstalling: (ToolUninstallInfo) -> Unit,
  private val entry: ApplicationManagerModelLocalEntryModel
) : (String) -> Unit {
  companion object {
    // Decoded from a packed string; each chunk after the first is prefixed by its length.
    private val eventValues: Array<String?> = run {
      // Two slots, so the packed string must hold at most two chunks.
      val result = arrayOfNulls<String>(2)
      var count = 0
      val packed = ""
      var chunkLength = 2
      var index = -1
      result.fill("")
      while (packed.isNotEmpty()) {
        index++
        result[count++] = decode(82, prepare(packed.substring(index, index + chunkLength)))
        index += chunkLength
        // The loop stops when no character is left to serve as the next length prefix.
        if (index >= packed.length) break
        chunkLength = packed[index].code
      }
      result
    }

    private fun prepare(value: String): CharArray {
      val chars = value.toCharArray()
      if (chars.size == 1) {
        // A one-character chunk is XORed with 0x61 before decode.
        chars[0] = (chars[0].code xor 0x61).toChar()
      }
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      for (position in chars.indices) {
        val mask = when (position % 7) {
          0 -> 10
          1 -> 57
          2 -> 44
          3 -> 103
          4 -> 14
          5 -> 31
          else -> 97
        }
        // With key 82, position 0 uses mask 10, so that character is XORed with 88.
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }

  override fun invoke(s: String) {
    when (s) {
      // The when branch compares with equals, so any string with the same content matches. Every
      // other string is ignored.
      eventValues[1] -> {
        // Both analytics events are sent before the uninstall callback runs.
        statisticsManager.event(
          Counters.UI.OnlineToolsPopup,
          EventAction.Action + EventGenerator.Mouse + SelectedItem.Remove
        )
        statisticsManager.event(
          Counters.UI.Tools,
          EventAction.Uninstall + EventGenerator.Mouse + EventType.Online
        )
        onUninstalling(ToolUninstallInfo(entry.feedItem.name, entry.feedItem.applicationType, entry.channelId, true))
      }
    }
  }
}
