/*
 * Draws one translated line of text inside a Compose row, coloured with the theme's onError
 * colour. The message key comes from textKeys[1]. textKeys is built once in the companion: chunks
 * of a packed string go through prepare and then decode with key 83.
 */
package components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import org.xnap.commons.i18n.I18n

internal class OnlineToolRowContent(private val i18n: I18n) {
  companion object {
    // Decoded from a packed string; each chunk after the first is prefixed by its length.
    private val textKeys: Array<String?> = run {
      val result = arrayOfNulls<String>(2)
      var count = 0
      val packed = ""
      // The first chunk has a fixed length of 18 characters. Each later chunk's length comes from
      // the character that precedes it.
      var chunkLength = 18
      var index = -1
      result.fill("")
      while (packed.isNotEmpty()) {
        index++
        result[count++] = decode(83, prepare(packed.substring(index, index + chunkLength)))
        index += chunkLength
        if (index >= packed.length) break
        chunkLength = packed[index].code
      }
      result
    }

    private fun prepare(value: String): CharArray {
      val chars = value.toCharArray()
      // A single-character chunk is XORed with 0x64 before decode.
      if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x64).toChar()
      }
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      for (position in chars.indices) {
        val mask = when (position % 7) {
          0 -> 111
          1 -> 63
          2 -> 77
          3 -> 87
          4 -> 26
          5 -> 91
          else -> 100
        }
        // At position 1 the mask is 63, so with key 83 the character is XORed with 108.
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }

  @Composable
  operator fun invoke(scope: RowScope) {
    // Text reads LocalContentColor when no colour is passed to it, so providing onError here sets
    // the text colour.
    CompositionLocalProvider(LocalContentColor provides MaterialTheme.colors.onError) {
      // Only slot 1 is read. The key is translated through i18n.tr on every recomposition.
      Text(i18n.tr(textKeys[1]))
    }
  }

}
