/*
 * Composable update button that wraps the update-link content in a hotkey box bound to
 * updateToolbox. The box carries a tooltip, and the same onClick handler is shared by the box and
 * the inner link. The tooltip text comes from tra applied to the last three entries of a companion
 * string table. That table is built once, at class initialisation, by XOR-decoding length-prefixed
 * chunks.
 */
package views

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.i18n.tra
import compose.jewel.BoxWithHotkey
import compose.navigation.updateToolbox
import org.xnap.commons.i18n.I18n

internal class UpdateToolboxButton(
  private val i18n: I18n,
  private val onClick: () -> Unit,
  private val selfUpdates: UpdateInfo,
) {
  @Composable
  public operator fun invoke() {
    val
        toolTipText = tra(
            i18n,
            messages[messages.size - 3],
            messages[messages.size - 2] to messages[messages.size - 1],
        )
    BoxWithHotkey(updateToolbox, toolTipText, onClick) {
      UpdateToolboxButtonContent(i18n, selfUpdates, onClick)()
    }
  }

  private companion object {
    private val messages:
        Array<String> =
        decodeAll()

    // Splits the encoded block into length-prefixed chunks and decodes each one.
    @Suppress("UNCHECKED_CAST")
    private fun decodeAll(): Array<String> {
      val result = arrayOfNulls<String>(3)
      val data = ""
      var count = 0
      var chunkLength = '\u0012'.code
      var offset = -1
      result.fill("")
      while (data.isNotEmpty()) {
        offset++
        result[count++] = decode(86, prepareChars(data.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= data.length) {
          break
        }
        chunkLength = data[offset].code
      }
      return result as Array<String>
    }

    private fun prepareChars(text: String): CharArray {
      val chars = text.toCharArray()
      if (chars.size == 1) {
        chars[0] = (chars[0].code xor 5).toChar()
      }
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
        // Each character's mask depends on its position modulo 7, so positions 0 and 7 share a
        // mask.
        val mask = when (index % 7) {
          0 -> 69
          1 -> 61
          2 -> 91
          3 -> 60
          4 -> 60
          5 -> 48
          else -> 5
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
