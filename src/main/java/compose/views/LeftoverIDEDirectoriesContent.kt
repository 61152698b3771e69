/*
 * Renders the leftover-IDE-directories panel and its footer button in Compose, and builds the text
 * tables both of them display. The footer's click sets a boolean state to true. The content
 * composable reads a state of that kind to open a delete-all dialog, and reads a nullable
 * application state, set by each group's button, to open a per-application confirmation dialog.
 * Below the dialogs it lists each application's group with its combined size, its relative
 * last-modified time and one tooltip row per directory. The text comes from arrays filled by XOR
 * routines that cut a packed string into length-prefixed entries.
 */
package compose.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import jewel.Button
import org.tinylog.kotlin.Logger
import org.xnap.commons.i18n.I18n
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.DirectoryInfo
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo.Companion.Application
import com.jetbrains.toolbox.humanFileSize
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.Dialog
import compose.components.decorations.SecondaryText
import compose.jewel.TooltipArea
import java.time.Instant
import jewel.getUnit
import kotlinx.coroutines.CoroutineScope
import unnamed.humanizedRelativeTime

/**
 * Content of the item presented in the UI. Renders the button that opens the delete-all confirmation.
 *
 * @param i18n Instance of [I18n] for resolving the string translations
 * @param confirmDeleteAllState State of the dialog
 */
class LeftoverIDEDirectoriesFooter(private val i18n: I18n, private val confirmDeleteAllState: MutableState<Boolean>) {

    @Composable
    operator fun invoke() {
        // The click lambda is remembered with the state as its key, so recomposition reuses the
        // same callback unless a different state object is passed in.
        Button(
            textContent = i18n.tr(labels[1]),
            onClick = remember(confirmDeleteAllState) {
                {
                    Logger.debug(ConfirmDeleteAllMessages.debugMessage)
                    // Setting true is the only effect here; nothing in this class resets the
                    // state.
                    confirmDeleteAllState.value = true
                }
            },
            primary = true,
        )
    }
}

/**
 * A Kotlin object is initialized on first access, so this message is decoded at the first click
 * rather than when the file loads.
 */
private object ConfirmDeleteAllMessages {
    val debugMessage: String = decodeDebugMessage(42, prepareDebugMessage(""))
}

/**
 * Strings of the button, unpacked and decoded when the file is loaded
 */
private val labels: Array<String> = unpackLabels()

// The packed text holds the encoded strings one after another, each preceded by its length as a char
private fun unpackLabels(): Array<String> {
    val packed = ""
    val length = packed.length
    // Filling with "" before the loop means slots the loop never reaches hold empty strings, so
    // the unchecked cast at the return yields no nulls.
    val result = arrayOfNulls<String>(3)
    var count = 0
    // The first entry has no prefix char, so its length is given here; start begins at -1 so the
    // first increment places it at 0.
    var chunkLength = '"'.code
    var start = -1
    result.fill("")
    while (packed.isNotEmpty()) {
        // On later passes this increment steps over the length-prefix char read at the loop's end.
        start++
        result[count++] = decodeLabel(33, prepareLabel(packed.substring(start, start + chunkLength)))
        start += chunkLength
        // No prefix follows the last entry, so the loop stops once the end of the packed text is
        // reached.
        if (start >= length) {
            break
        }
        chunkLength = packed[start].code
    }
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

private fun prepareLabel(text: String): CharArray {
    val chars = text.toCharArray()
    // Only a one-char entry gets this extra XOR, applied before the positional masks in
    // decodeLabel.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x11).toChar()
    }
    return chars
}

private fun decodeLabel(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // Each char is XORed in place with key xor the mask chosen by index mod 7, so the pattern
        // repeats every seven chars: index 9 uses the same mask as index 2.
        val mask = when (index % 7) {
            0 -> 57
            1 -> 31
            2 -> 73
            3 -> 73
            4 -> 25
            5 -> 44
            else -> 17
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // intern returns the pooled canonical instance of the decoded text.
    return String(chars).intern()
}

private fun prepareDebugMessage(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x2f).toChar()
    }
    return chars
}

/**
 * Same positional XOR scheme as decodeLabel, with its own key and masks.
 */
private fun decodeDebugMessage(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 73
            1 -> 11
            2 -> 46
            3 -> 75
            4 -> 119
            5 -> 102
            else -> 47
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

internal class LeftoverIDEDirectoriesContent(
    private val i18n: I18n,
    private val confirmDeleteAllState: MutableState<Boolean>,
    private val noDirectoriesVisibleState: MutableState<Boolean>,
    private val confirmDeleteState: MutableState<Application?>,
    private val groupedDirectoryInfos: Map<Application, List<LeftoverIDEDirectoryInfo>>,
    private val statisticsManager: StatisticsManager,
    private val diskUsageManager: ApplicationDiskUsage,
    private val leftoverIDEDirectoryInfos: List<LeftoverIDEDirectoryInfo>,
    private val applications: List<Application>,
    private val combinedInfos: Map<Application, DirectoryInfo>,
    private val osIntegrationManager: OSIntegrationManager,
    private val localScope: CoroutineScope
) {
  @Composable
  operator fun invoke() {
    // When no directories are visible, only the message is drawn and the early return skips both
    // dialogs and the list.
    if (noDirectoriesVisibleState.value) {
      NoDirectoriesMessage()
      return
    }
    // The state holds the application picked through its row button; null means no dialog. A
    // missing or empty group skips the dialog but leaves the state set.
    confirmDeleteState.value?.let {
      val directoryInfos: List<LeftoverIDEDirectoryInfo>? = groupedDirectoryInfos[it]
      if (!directoryInfos.isNullOrEmpty()) {
        // trn picks the singular or plural form from the directory count, then tra fills in the
        // application's full name; the delete action and the dismiss handler both receive
        // confirmDeleteState.
        Dialog(
          tra(i18n, i18n.trn(decodedStrings[16], decodedStrings[1], directoryInfos.size.toLong()),
              Pair(decodedStrings[17], it.fullName)),
          i18n.tr(decodedStrings[26]),
          LeftoverIDEDirectoriesDeleteAction(statisticsManager, it, directoryInfos, diskUsageManager, confirmDeleteState),
          Modifier,
          i18n.tr(decodedStrings[9]),
          i18n.tr(decodedStrings[19]),
          ConfirmDeleteDismiss(it, confirmDeleteState)
        )
      }
    }
    // Both dialogs can be composed in the same pass if both states are set.
    if (confirmDeleteAllState.value) {
      Dialog(
        i18n.tr(decodedStrings[7]),
        i18n.tr(decodedStrings[27]),
        DeleteAllLeftoverDirs(statisticsManager, leftoverIDEDirectoryInfos, diskUsageManager, confirmDeleteAllState),
        Modifier,
        i18n.tr(decodedStrings[29]),
        i18n.tr(decodedStrings[24]),
        remember(confirmDeleteAllState) {
          ConfirmDeleteAllDismiss(confirmDeleteAllState)
        }
      )
    }
    Column(Modifier.fillMaxWidth()) {
      // index counts every application, including skipped ones, so if the first application is
      // skipped, the first group shown still gets a spacer above it.
      applications.forEachIndexed { index, application
        ->
        val directoryInfos: List<LeftoverIDEDirectoryInfo>? = groupedDirectoryInfos[application]
        if (directoryInfos.isNullOrEmpty())
          return@forEachIndexed
        // A group is also skipped when combinedInfos has no entry for the application.
        val combinedInfo: DirectoryInfo = combinedInfos[application] ?: return@forEachIndexed
        if (index > 0)
          Spacer(Modifier.height(getUnit(2)))
        Row(Modifier.fillMaxWidth()) {
          // weight(1F) gives the text column the leftover width while the button keeps its own,
          // and both rows align by baseline.
          Row(Modifier.weight(1F).alignByBaseline()) {
            Column {
              Text(text = application.fullName, style = MaterialTheme.typography.body1.copy(fontWeight = FontWeight.Bold))
              Spacer(Modifier.height(getUnit(0.75)))
              Row {
                SecondaryText(humanFileSize(combinedInfo.size,
                                            1), style = MaterialTheme.typography.body2)
                // A lastModified of Instant.EPOCH means no known time, so the relative-time text
                // and its spacer are left out.
                if (combinedInfo.lastModified != Instant.EPOCH) {
                  Spacer(Modifier.width(getUnit(1)))
                  SecondaryText(tra(
                      i18n, decodedStrings[5], Pair(decodedStrings[10],
                        humanizedRelativeTime(combinedInfo.lastModified.toEpochMilli()))),
                      style = MaterialTheme.typography.body2)
                }
              }
            }
          }
          Row(Modifier.padding(start = getUnit(0.5)).alignByBaseline()) {
            Button(
              i18n.tr(decodedStrings[23]),
              SelectLeftoverDirectory(application, confirmDeleteState)
            )
          }
        }
        directoryInfos.forEach { directoryInfo ->
          Spacer(Modifier.height(getUnit(0.75)))
          Row(Modifier.fillMaxWidth()) {
            // Each directory row sits in a tooltip that names the system file manager; its row
            // content object is created anew on every composition.
            TooltipArea(
              tra(i18n, decodedStrings[8],
                  Pair(decodedStrings[28], osIntegrationManager.fileManagerName)),
              { LeftoverIDEDirectoryRowContent(directoryInfo, statisticsManager, localScope, osIntegrationManager).invoke() }
            )
          }
        }
      }
    }
  }

  /**
   * Being a companion, this table is built when the enclosing class is initialized.
   */
  private companion object Strings {
    // String table, decoded once when the class is loaded.
    @JvmField
    internal val decodedStrings: Array<String> = decodeAll()

    @Suppress("UNCHECKED_CAST")
    private fun decodeAll(): Array<String> {
      val strings = arrayOfNulls<String>(33)
      // The first chunk's returned count is the start for the second chunk, so its entries follow
      // on; the second return value is not used.
      val count = decodeChunk("", 18, 96, strings, 0)
      decodeChunk("", 74, 13, strings, count)
      return strings as Array<String>
    }

    // A chunk is a series of entries, each after the first prefixed by its length as a char.
    private fun decodeChunk(data: String, firstLength: Int, key: Int, out: Array<String?>, start: Int): Int {
      var index = start
      var length = firstLength
      var offset = 0
      out.fill("")
      while (data.isNotEmpty()) {
        out[index++] = decode(key, flipSingleChar(data.substring(offset, offset + length)))
        offset += length
        // The last entry has no prefix after it, so reaching the end returns here.
        if (offset >= data.length) return index
        length = data[offset].code
        offset++
      }
        return index
    }

    /**
     * Only one-char entries get this extra XOR, applied before decode's positional masks.
     */
    private fun flipSingleChar(text: String): CharArray {
      val chars = text.toCharArray()
      if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x20).toChar()
      }
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      for (i in chars.indices) {
        val mask = when (i % 7) {
          0 -> 40
          1 -> 70
          2 -> 104
          3 -> 49
          4 -> 21
          5 -> 117
          else -> 32
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
