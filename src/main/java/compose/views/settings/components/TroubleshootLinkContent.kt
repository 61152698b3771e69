/*
 * Shows a link button whose text is a label decoded once in the companion object and then
 * translated through i18n. Clicking it runs the troubleshooting-end callback. The button is
 * disabled while the shared loader state is true, so it cannot be pressed during a pending
 * submission.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import compose.components.LinkButton

import org.xnap.commons.i18n.I18n

internal class TroubleshootLinkContent(private val i18n: I18n,
                                       private val onTroubleshootEnd: () -> Unit,
                                       private val loaderState: MutableState<Boolean>) {
  @Composable
  operator fun invoke(scope: RowScope) {
    LinkButton(i18n.tr(labels[0]),
               onClick = remember(onTroubleshootEnd) { { onTroubleshootEnd() } },
               enabled = !loaderState.value)
  }

  companion object {
    // Labels are stored XOR-encoded and decoded once when the class is loaded
    private val labels: Array<String?> = decodeLabels()

    private fun decodeLabels(): Array<String?> {
      // There are four slots, each set to "" first so that slots the loop does not reach still
      // hold a non-null value.
      val result = arrayOfNulls<String>(4)
      var count = 0
      var source = ""
      var length = source.length
      var chunkLength = 7
      var index = -1
      var key = 76
      var lastBatch = false
      result.fill("")
      while (source.isNotEmpty()) {
        // index points at the length character that follows the previous chunk. Stepping past it
        // lands on the first character of the next chunk.
        index++
        result[count++] = decode(key, prepare(source.substring(index, index + chunkLength)))
        index += chunkLength
        if (index < length) {
          // The character right after a chunk gives the length of the next chunk through its char
          // code.
          chunkLength = source[index].code
          continue
        }
        // Once the first source runs out, the loop switches a single time to a second source with
        // its own key and starting length. The second pass ends here.
        if (lastBatch) {
          break
        }
        source = ""
        length = source.length
        chunkLength = 13
        index = -1
        key = 4
        lastBatch = true
      }
      return result
    }

    private fun prepare(s: String): CharArray {
      val chars = s.toCharArray()
      // A chunk of a single character gets an extra XOR with 0x31 before decode.
      if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x31).toChar()
      }
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      for (i in chars.indices) {
        val mask = when (i % 7) {
          0 -> 105
          1 -> 86
          2 -> 118
          3 -> 31
          4 -> 15
          5 -> 36
          else -> 49
        }
        // Each character is XORed with key XOR a mask chosen by position modulo 7. For example,
        // position 8 gives 8 % 7 = 1, so it uses mask 86.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
