/*
 * Compose view showing a loader whose label is the translation of slot 0 of a string table; the
 * scope parameter is not read. The companion builds the table once, at class initialisation, by
 * cutting a block into length-prefixed chunks and XOR-decoding each one into the next slot.
 */
package views

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import compose.components.Loader
import org.xnap.commons.i18n.I18n

internal class LoadingMessage(
  private val i18n: I18n,
) {
  @Composable
  public operator fun invoke(scope: AnimatedVisibilityScope) {
    Loader(i18n.tr(messages[0]))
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
      var chunkLength = '\u0015'.code
      var offset = -1
      result.fill("")
      while (data.isNotEmpty()) {
        // Because offset starts at -1, the first chunk begins at 0. A 21-character chunk spans
        // 0–20, index 21 holds the next length, and this step moves past it.
        offset++
        result[count++] = decode(78, prepareChars(data.substring(offset, offset + chunkLength)))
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
        chars[0] = (chars[0].code xor 0x24).toChar()
      }
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
        val mask = when (index % 7) {
          0 -> 125
          1 -> 79
          2 -> 97
          3 -> 107
          4 -> 101
          5 -> 70
          else -> 36
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
