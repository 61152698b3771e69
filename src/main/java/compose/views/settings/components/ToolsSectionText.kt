/*
 * Shows one translated label: invoke runs the second entry of a companion string table through
 * I18n.tr and renders it as Compose Text. The table is built once, when the companion is
 * initialised. A packed string is cut into chunks, each chunk goes through toXorChars and then
 * decodeString with key 7, and the results fill the array in order.
 */
package compose.views.settings.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import org.xnap.commons.i18n.I18n

internal class ToolsSectionText(
  private val i18n: I18n
) {

  /**
   * Reads slot 1 of the two-slot table, so the table must be built before the first composition;
   * companion initialisation guarantees that.
   */
  @Composable
  operator fun invoke(): Unit = Text(text =
  i18n.tr(decodedStrings[1]))

  companion object {

    val decodedStrings: Array<String> =
      (arrayOfNulls<String>(2).let { ar: Array<String?> ->
        var index = 0
        val length = "".length
        var chunkLength = 50
        var pos = -1
        // Every slot is set to an empty string first, so slots the loop never writes still hold a
        // non-null String and the unchecked cast below holds.
        ar.fill("")
        while ("".isNotEmpty()) {
          pos++
          ar[index++] = decodeString(7, toXorChars("".substring(pos, pos + chunkLength)))
          pos += chunkLength
          if (pos >= length) {
            break
          }
          // The char right after a chunk gives the next chunk's length; the pos++ at the top of
          // the loop then steps past this prefix char.
          chunkLength = "".get(pos).code
        }
        @Suppress("UNCHECKED_CAST")
        ar as Array<String>
      })

    // Prepares an obfuscated text constant for decoding.
    private fun toXorChars(s: String): CharArray {
      val chars = s.toCharArray()
      if (chars.size == 1) {
        // Only one-char chunks get this extra XOR with 0x43 before the shared decoding step.
        chars[0] = (chars[0].code xor 0x43).toChar()
      }
      return chars
    }

    // Decodes an obfuscated text constant with a rotating XOR mask.
    private fun decodeString(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
        // The mask cycles with period 7 over the chunk. For example, index 8 gives 8 % 7 = 1, so
        // mask 36, and with key 7 the char is XORed with 7 xor 36 = 35.
        val mask = when (index % 7) {
          0 -> 123
          1 -> 36
          2 -> 10
          3 -> 26
          4 -> 36
          5 -> 65
          else -> 67
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      // Interning makes equal decoded strings share one instance.
      return String(chars).intern()
    }
  }
}
