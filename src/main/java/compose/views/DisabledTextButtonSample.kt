/*
 * Renders a disabled Button with text set, labelled with the second decoded string and given a
 * click handler that does nothing. The init block prepares a two-slot table once, and fill first
 * sets every slot to an empty string. Segments from the packed text then pass in order through
 * toCharArrayPadded and decodeString with key 20. Each later segment's length comes from the char
 * after the previous one.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import jewel.Button

internal object DisabledTextButtonSample {
  /**
   * Nullable by type, but every slot holds a string after fill, so the !! in invoke does not
   * depend on decoding.
   */
  private val decodedStrings: Array<String?>

  init {
    val strings = arrayOfNulls<String>(2)
    var count = 0
    val length = "".length
    // The first segment is 11 chars; the loop stops when offset reaches the text's end.
    var chunkLength = 11
    var offset = -1

    strings.fill("")
    while ("".isNotEmpty()) {
      offset++
      val encoded = ""
      strings[count++] = decodeString(20, toCharArrayPadded(encoded.substring(offset, offset + chunkLength)))

      offset += chunkLength
      if (offset >= length) {
        break
      }
      chunkLength = encoded[offset].code
    }

    decodedStrings = strings
  }

  /**
   * Decodes [encodedChars] in place by XORing each character with [key] and a fixed value
   * chosen by the character's position.
   *
   * @param key the value XORed into every character.
   * @param encodedChars an array of characters to decode.
   *
   * @return the decoded, interned String.
   */
  private fun decodeString(key: Int, encodedChars: CharArray): String {
    for (idx in encodedChars.indices) {
      val xorKey = when (idx % 7) {
        0 -> 69
        1 -> 8
        2 -> 25
        3 -> 104
        4 -> 103
        5 -> 87
        else -> 42
      }
      // Index 7 wraps back to slot 0, so the masks repeat every seven chars.
      encodedChars[idx] = (encodedChars[idx].code xor key xor xorKey).toChar()
    }
    return String(encodedChars).intern()
  }

  /**
   * Converts [s] to a char array; when it has fewer than two characters, the first one is
   * XORed with a fixed mask.
   */
  private fun toCharArrayPadded(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 42).toChar()
    }
    return chars
  }

  @Composable
  operator fun invoke(rowScope: RowScope) {
    Button(decodedStrings[1]!!, {}, enabled = false, text = true)
  }
}
