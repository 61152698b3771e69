/*
 * Builds the row that edits a tool's maximum heap: a label, a text input and a trailing text,
 * aligned on one baseline. The input shows the stored xmx, or defaultXmx when none is stored,
 * passed through normalizeXmx. Edits go to an XmxValueChange built from the same IntelliJModel,
 * ApplicationManager, isValidXmx state and tool. Because isValidXmx is a MutableState shared with
 * that handler, the input's error flag reads it anew on every recomposition. The label texts come
 * from a ten-slot table that the companion decodes once from two packed blocks.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.IntelliJModel

import jewel.Input
import jewel.Label
import jewel.unit

import org.xnap.commons.i18n.I18n

internal class MaxHeapRow(
  private val i18n: I18n,
  private val intellijSettings: IntelliJModel,
  private val isValidXmx: MutableState<Boolean>,
  private val applicationManager: ApplicationManager,
  private val tool: ApplicationManagerModelLocalEntryModel,
) {

  @Composable
  fun invoke(scope: RowScope) {
        Row(
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.CenterVertically
        ) {
          // All three children use alignByBaseline from the inner Row's scope, so label, input
          // text and trailing text share a baseline despite their different heights.
          Label(
            text = i18n.tr(encodedStrings[8]),
            modifier = Modifier.alignByBaseline(),
          )
          // 1.unit is 8.dp, the gap used on both sides of the input.
          Spacer(Modifier.width(1.unit))
          Input(
            value = normalizeXmx(intellijSettings.xmx ?: intellijSettings.defaultXmx).toString(),
            modifier = Modifier
              .alignByBaseline()
              .width(7.unit)
              .semantics(properties = MaxHeapTestTag),
            onChange = XmxValueChange(
              intellijSettings,
              applicationManager,
              isValidXmx,
              tool
            ),
            isError = !isValidXmx.value,
          )
          Spacer(Modifier.width(1.unit))
          Text(
            text = i18n.tr(encodedStrings[5]),
            modifier = Modifier.alignByBaseline()
          )
        }
      }

  companion object {
    private val encodedStrings: Array<String> = decodeAll()

    private fun decodeAll(): Array<String> {
      // Ten slots in total; the second block's strings continue at n where the first block
      // stopped.
      val result = arrayOfNulls<String>(10)
      var n = 0
      var data = ""
      var length = data.length
      // The first chunk of the first block is '2'.code = 50 chars long.
      var chunkLength = '2'.code
      var seed = 111
      var secondBlock = false
      var i = -1
      // Slots are pre-filled with empty strings so the unchecked cast at the end sees no nulls.
      result.fill("")
      while (data.isNotEmpty()) {
        i++
        result[n++] = decodeString(seed, toCharArrayKeyed(data.substring(i, i + chunkLength)))
        i += chunkLength
        // i now points at the length-prefix char of the next chunk, if there is one.
        if (i < length) {
          // every following chunk is prefixed with its length
          chunkLength = data[i].code
          continue
        }
        // After the second block is used up, decoding ends. After the first block, the loop
        // switches to the second packed string, with a first chunk of 17 and seed 64, and resets i
        // to -1 so the next i++ lands on 0.
        if (secondBlock) break
        data = ""
        length = data.length
        chunkLength = 17
        seed = 64
        secondBlock = true
        i = -1
      }
      @Suppress("UNCHECKED_CAST")
      return result as Array<String>
    }

    private fun toCharArrayKeyed(s: String) = s.toCharArray().apply {
        // Only one-char chunks get the extra XOR with 125.
        if (size == 1) this[0] = (this[0].code xor 125).toChar()
    }

    private fun decodeString(seed: Int, data: CharArray): String {
        // Each char is XORed with the seed and a 7-entry table picked by position. For example,
        // position 3 uses 109, and with seed 111 that is 111 xor 109 = 2.
        for (i in data.indices) data[i] = (data[i].code xor seed xor (i % 7).let { index ->
            when (index) {
                0 -> 39
                1 -> 93
                2 -> 15
                3 -> 109
                4 -> 82
                5 -> 81
                else -> 125
            }
        }).toChar()
        return String(data).intern()
    }
  }
}
