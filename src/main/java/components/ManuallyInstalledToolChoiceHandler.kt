/*
 * Handles a numeric menu choice for a manually installed tool: it runs the matching action and
 * then reports the choice to statistics. Choice 2 launches OpenToolPathAction on the application
 * manager. Choice 1 starts a coroutine that updates the local application for the entry's type and
 * channel. Choice 3 passes the entry's name, type and channel to the uninstall callback. Any other
 * number runs no action, but it still goes through the statistics lookup, which reads labels from
 * choiceValues.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.SelectedItem
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.ToolUninstallInfo
import kotlinx.coroutines.launch

internal class ManuallyInstalledToolChoiceHandler(
  private val applicationManager: ApplicationManager,
  private val onUninstalling: (ToolUninstallInfo) -> Unit,
  private val entry: ApplicationManagerModelLocalEntryModel,
  private val osIntegration: OSIntegrationManager,
  private val statisticsManager: StatisticsManager,
  private val event: Counters.UI,
  private val eventData: EventData,
) : (Int) -> Unit {
  companion object {
    // Decoded from two packed strings; each chunk after the first is prefixed by its length.
    private val choiceValues: Array<String?> = run {
      // There are four slots, and count keeps increasing across both passes, so the two packed
      // strings together must not yield more than four chunks.
      val result = arrayOfNulls<String>(4)
      var count = 0
      var packed = ""
      var key = 106
      var chunkLength = 2
      var index = -1
      var secondPass = false
      // Pre-filling with "" means no slot stays null, so the !! in invoke cannot throw.
      result.fill("")
      // Each chunk starts one character after the previous length prefix. The character right
      // after a chunk gives the next chunk's length.
      while (packed.isNotEmpty()) {
        index++
        result[count++] = decode(key, prepare(packed.substring(index, index + chunkLength)))
        index += chunkLength
        if (index < packed.length) {
          chunkLength = packed[index].code
          continue
        }
        // When the first string is used up, the loop switches once to the second string with key
        // 59 and a first chunk of 6. It stops after the second string ends.
        if (secondPass) break
        secondPass = true
        packed = ""
        key = 59
        chunkLength = 6
        index = -1
      }
      result
    }

    private fun prepare(value: String): CharArray {
      val chars = value.toCharArray()
      // Single-character chunks get an extra XOR with 0xe before decode.
      if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0xe).toChar()
      }
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      for (position in chars.indices) {
        // The mask repeats every 7 positions. Each character is XORed with key xor mask, so at
        // position 8 with key 106 the mask is 115 and the XOR is 25.
        val mask = when (position % 7) {
          0 -> 103
          1 -> 115
          2 -> 70
          3 -> 20
          4 -> 82
          5 -> 99
          else -> 14
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }

  override fun invoke(s: Int) {
    when (s) {
      2 -> {
        applicationManager.launch(block = OpenToolPathAction(osIntegration, entry))
      }
      1 -> {
        applicationManager.launch {
          applicationManager.updateLocalApplication(
            entry.feedItem.applicationType,
            entry.channelId
          )
        }
      }
      3 -> {
        onUninstalling(
          ToolUninstallInfo(
            entry.feedItem.name,
            entry.feedItem.applicationType,
            entry.channelId
          )
        )
      }
    }
    // An index outside 0..3 falls back to "". The statistics event is sent only when SelectedItem
    // maps the label to a non-null value, and that value is appended to eventData.
    SelectedItem.mapValueToEventData(choiceValues.getOrElse(s) { "" }!!)?.let {
      statisticsManager.event(
        event, eventData + EventAction.Action + it
      )
    }
  }
}
