/*
 * Renders a text input bound to the url state. The shown value is read from that state, and each
 * edit goes through LoginMessageChanged, which writes it back so the field recomposes with the new
 * text. The placeholder is a translated entry of a private table, decoded once at class
 * initialisation from length-prefixed chunks with key 83.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import jewel.Input
import org.xnap.commons.i18n.I18n

internal class LoginMessageInput(
  private val url : MutableState<String>,
  private val i18n : I18n,
) {
  @Composable
  fun invoke(scope : RowScope) {
    // skipGroupFlag always returns 0, so the skip branch below never runs.
    val flag = skipGroupFlag()
    val value = url.value
    // Remembered per url, so the same handler instance is kept for as long as the state object
    // stays the same.
    val onValueChange = remember(url) { LoginMessageChanged(url) }
    Input(
      value,
      onChange = onValueChange,
      placeholder = i18n.tr(strings[2])
    )
    // Skips the rest of the group when the control flag is set
    if (flag != 0) {
      currentComposer.skipToGroupEnd()
    }
  }

  companion object {
    private val strings: Array<String> = {
      val array = arrayOf("", "", "")
      var index = 0
      val encoded = ""
      val length = encoded.length
      var chunkLength = 37
      var startIndex = -1

      // Each chunk is prefixed by its length, except the first one
      while (encoded.isNotEmpty()) {
        // The first chunk is 37 chars; each later length is read from the char just before its
        // chunk, which this increment steps over.
        startIndex++
        array[index++] = decodeString(83, toXorChars(encoded.substring(startIndex, startIndex + chunkLength)))
        startIndex += chunkLength
        if (startIndex >= length) {
          break
        }
        chunkLength = encoded[startIndex].code
      }

      array
    }.invoke()

    private fun toXorChars(encoded: String): CharArray {
      val chars = encoded.toCharArray()
      if (chars.size == 1) {
        chars[0] = chars[0].code.xor(72).toChar()
      }
      return chars
    }

    private fun decodeString(index: Int, encodedCharArray: CharArray): String {
      val result = encodedCharArray

      for (length in result.indices) {
        // For example, position 3 uses mask 106, which is then XORed with index 83.
        val key = when (length % 7) {
          0 -> 21
          1 -> 81
          2 -> 113
          3 -> 106
          4 -> 24
          5 -> 99
          else -> 72
        }
        val decodedChar = result[length].code.xor(index).xor(key)
        result[length] = decodedChar.toChar()
      }

      return String(result).intern()
    }
  }
}

// The compiler's skip flag of this lambda: never skips
private fun skipGroupFlag(): Int = 0
