/*
 * Shows a Loader whose content is a secondary text, translated from entry 1 of a private two-slot
 * table. At class initialisation the companion decodes scopeParamMessage from one string with key
 * 104, and decodedStrings from length-prefixed chunks with key 74. Each of the two uses its own
 * single-char pre-step and its own 7-position mask.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import compose.components.Loader
import compose.components.decorations.SecondaryText
import org.xnap.commons.i18n.I18n

internal class ToolsSectionLoader(
  private val i18n: I18n
) {

  @Composable
  operator fun invoke(
    scope: AnimatedVisibilityScope
  ): Unit = Loader {
    SecondaryText(text = i18n.tr(decodedStrings[1]))
  }

  companion object {

    val scopeParamMessage: String =
      decodeScopeString(104, toXorScopeChars(""))

    val decodedStrings: Array<String> =
      (arrayOfNulls<String>(2).let { ar: Array<String?> ->
        var index = 0
        val length = "".length
        // The first chunk is 20 chars; after that, the char at pos gives the next length and the
        // pos++ at the top of the loop skips it.
        var chunkLength = 20
        var pos = -1
        // Slots start as empty strings, so any entry that no chunk reaches is "" rather than null
        // when the array is cast.
        ar.fill("")
        while ("".isNotEmpty()) {
          pos++
          ar[index++] = decodeString(74, toXorChars("".substring(pos, pos + chunkLength)))
          pos += chunkLength
          if (pos >= length) {
            break
          }
          chunkLength = "".get(pos).code
        }
        @Suppress("UNCHECKED_CAST")
        ar as Array<String>
      })

    // Prepares the obfuscated scope parameter name for decoding.
    private fun toXorScopeChars(s: String): CharArray {
      val chars = s.toCharArray()
      if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x1f).toChar()
      }
      return chars
    }

    // Decodes the obfuscated scope parameter name with a rotating XOR mask.
    private fun decodeScopeString(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
        // For example, index 5 takes mask 81, which is then XORed with key 104.
        val mask = when (index % 7) {
          0 -> 50
          1 -> 14
          2 -> 87
          3 -> 5
          4 -> 81
          5 -> 81
          else -> 31
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }

    // Prepares an obfuscated text constant for decoding.
    private fun toXorChars(s: String): CharArray {
      val chars = s.toCharArray()
      // Only a one-char string gets the extra XOR with 0x48.
      if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x48).toChar()
      }
      return chars
    }

    // Decodes an obfuscated text constant with a rotating XOR mask.
    private fun decodeString(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
        // For example, index 3 takes mask 118, which is then XORed with key 74.
        val mask = when (index % 7) {
          0 -> 21
          1 -> 18
          2 -> 19
          3 -> 118
          4 -> 91
          5 -> 5
          else -> 72
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
