/*
 * Composable link button that calls onClick when pressed. Its label comes from tra called with a
 * template and two pairs, one of which carries the available update's version. The four-entry
 * string table it reads is decoded once by the companion from two blocks, each with its own key
 * and first chunk length.
 */
package views

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.i18n.tra
import compose.components.LinkButton
import org.xnap.commons.i18n.I18n

internal class UpdateToolboxButtonContent(
  private val i18n: I18n,
  private val selfUpdates: UpdateInfo,
  private val onClick: () -> Unit,
) {
  @Composable
  public operator fun invoke() {
    LinkButton(
        tra(
            i18n,
            messages[2],
            messages[1] to messages[0],
            messages[3] to selfUpdates.version,
        ),
        onClick,
    )
  }

  private companion object {
    private val messages:
        Array<String> =
        decodeAll()

    // Decodes two encoded blocks of length-prefixed chunks, each with its own key.
    @Suppress("UNCHECKED_CAST")
    private fun decodeAll(): Array<String> {
      val result = arrayOfNulls<String>(4)
      var data = ""
      var key = 86
      var count = 0
      var chunkLength = '\u000b'.code
      var offset = -1
      // Marks that the second block is being read, so running off its end stops the loop instead
      // of switching again.
      var secondBlock = false
      result.fill("")
      while (data.isNotEmpty()) {
        offset++
        result[count++] = decode(key, prepareChars(data.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset < data.length) {
          chunkLength = data[offset].code
          continue
        }
        if (secondBlock) {
          break
        }
        // Switching blocks resets offset to -1 but keeps count, so chunks from the second block
        // fill the slots after those from the first.
        secondBlock = true
        data = ""
        key = 38
        chunkLength = '!'.code
        offset = -1
      }
      return result as Array<String>
    }

    private fun prepareChars(text: String): CharArray {
      val chars = text.toCharArray()
      if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x6b).toChar()
      }
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
        val mask = when (index % 7) {
          0 -> 5
          1 -> 29
          2 -> 42
          3 -> 8
          4 -> 110
          5 -> 61
          else -> 107
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
