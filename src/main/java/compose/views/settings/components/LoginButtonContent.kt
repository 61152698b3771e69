/*
 * Renders a button labelled with the translated second entry of buttonStrings, whose click runs a
 * LoginAction on the shared url state. The companion fills buttonStrings once. Each part is cut
 * from the packed text and passed through prepare and then decode with key 86. The character code
 * just after a part gives the next part's length.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.accounts.AccountManager
import jewel.Button
import org.xnap.commons.i18n.I18n

internal class LoginButtonContent(private val i18n: I18n, private val accountManager: AccountManager, private val url: MutableState<String>) {

  @Composable
  operator fun RowScope.invoke() {
    Button(
      i18n.tr(buttonStrings[1]),
      LoginAction(accountManager, url))
  }

  companion object{

    // Packed obfuscated constants: each part is preceded by its length.
    private val buttonStrings: Array<String?> = run {
      val result = arrayOfNulls<String>(3)
      var index = 0
      val packed = ""
      val length = packed.length
      var partLength = 0x11
      var offset = -1
      // Slots the loop leaves unfilled hold empty strings rather than null.
      result.fill("")
      while (packed.isNotEmpty()) {
        // Offset starts at -1 so the first part begins at 0. Later increments skip the length
        // character. For example, the first 0x11-character part spans 0 to 16, its length code
        // sits at 17, and the next part starts at 18.
        offset++
        result[index++] = decode(86, prepare(packed.substring(offset, offset + partLength)))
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
        chars[0] = (chars[0].code xor 0x20).toChar()
      }
      return chars
    }

    // Decodes an obfuscated string constant with a key and a 7-step mask.
    private fun decode(key: Int, chars: CharArray): String {
      for (i in chars.indices) {
        val mask = when (i % 7) {
          0 -> 22; 1 -> 1; 2 -> 63; 3 -> 81; 4 -> 81; 5 -> 28; else -> 32
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
