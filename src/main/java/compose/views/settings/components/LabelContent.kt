package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Label
import org.xnap.commons.i18n.I18n

internal class LabelContent(private val i18n: I18n) {

  @Composable
  operator fun RowScope.invoke() {
    Label(i18n.tr(labelStrings[0]))
  }

  companion object{

    // Packed obfuscated constants: each part is preceded by its length.
    private val labelStrings: Array<String?> = run {
      val result = arrayOfNulls<String>(3)
      var index = 0
      val packed = ""
      val length = packed.length
      var partLength = 8
      var offset = -1
      result.fill("")
      while (packed.isNotEmpty()) {
        offset++
        result[index++] = decode(100, prepare(packed.substring(offset, offset + partLength)))
        offset += partLength
        if (offset >= length) {
          break
        }
        partLength = packed[offset].code
      }
      result
    }

    // Single-character constants get an extra xor before decoding.
    private fun prepare(text: String): CharArray {
      val chars = text.toCharArray()
      if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x16).toChar()
      }
      return chars
    }

    // Decodes an obfuscated string constant with a key and a 7-step mask.
    private fun decode(key: Int, chars: CharArray): String {
      for (i in chars.indices) {
        val mask = when (i % 7) {
          0 -> 64; 1 -> 32; 2 -> 22; 3 -> 126; 4 -> 38; 5 -> 21; else -> 22
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
