/*
 * Shows two toggles side by side that share one remembered Boolean: the first flips it and the
 * second, disabled, only mirrors it. The object also builds a private string table on first use by
 * cutting packed text into chunks and XOR-decoding each one.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import jewel.Toggle
import jewel.getUnit

object ToggleSample {
  @Composable
  operator fun invoke(scope: RowScope) {
    Row(
      modifier = Modifier, // This is a default value for a modifier
      horizontalArrangement = Arrangement.spacedBy(getUnit(2)),
      verticalAlignment = Alignment.Top,
    ) {
      // Remembered across recompositions, so the value survives redraws; both toggles read it, so
      // the disabled one follows the first.
      val state = remember { mutableStateOf(false) }
      val isChecked = state.value
      // The handler is remembered per state object, so the same lambda instance is passed on each
      // recomposition while state stays the same.
      Toggle(
        checked = isChecked,
        onCheckedChange = remember(state) { { checked: Boolean -> state.value = checked } },
      )
      // Has a no-op handler and enabled = false, so it can only display state.value.
      Toggle(
        checked = state.value,
        onCheckedChange = {},
        enabled = false,
      )
    }
  }

  // Encoded string table in two segments, each decoded with its own key
  private val strings: Array<String> = run {
    // Only a one-char chunk gets an extra XOR with 0x62 before the common decode.
    fun toXorChars(s: String): CharArray {
      val cs = s.toCharArray();
      if (cs.size == 1) {
        cs[0] = (cs[0].code xor 0x62).toChar()
      }
      return cs
    }
    
    fun decodeString(i: Int, cs: CharArray): String {
      val len = cs.size
      val k1 = i
      for(i1 in 0 until len) {
        // Each char is XORed with k1 and a mask chosen by position modulo 7; for example, position
        // 8 uses 8 % 7 = 1, so the mask is 97 XOR k1.
        cs[i1] = (cs[i1].code xor (k1 xor when(i1 % 7) {
          0 -> 125
          1 -> 97
          2 -> 108
          3 -> 4
          4 -> 110
          5 -> 20
          else -> 98
        })).toChar()
      }
      return String(cs).intern()
    }
    
    val ss = arrayOfNulls<String>(8)
    var i = 0
    var len = 0
    var k = ""
    len = k.length
    // The first chunk is j = 37 chars long. Each later length is read from the char just before
    // its chunk, and the i1 += 1 at the top of the loop steps past that char.
    var j = 36 + 1
    var i1 = -1
    var k1 = 51
    ss.fill("")
    while (k.isNotEmpty()) {
      i1 += 1
      ss[i++] = decodeString(k1, toXorChars(k.substring(i1,i1 + j)));
      i1 += j
      if(i1 < len)  {
        j = k[i1].code
        continue
      }
      // When the first block ends, the loop switches once to a second block with key 54 and a
      // first chunk of 28 chars; reaching the end again with k1 = 54 stops it.
      if (k1 == 54) {
        break;
      }
      k = ""
      len = k.length
      j = 24 + 4
      i1 = -1
      k1 = 54
    }
    @Suppress("UNCHECKED_CAST")
    ss as Array<String>
  }

}
