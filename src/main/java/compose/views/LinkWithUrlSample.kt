/*
 * Shows a link whose text and URL are the first two entries of a string table built once, when the
 * object initialises. The table is built from chunks: the first is 13 characters long, and each
 * later one is preceded by its length character.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.components.Link

object LinkWithUrlSample {
  @Composable
  operator fun invoke(scope: RowScope) {
    Link(
      text = LinkWithUrlSample.strings.get(0),
      url = LinkWithUrlSample.strings.get(1),
    )
  }

  // Encoded string table, decoded once when the object is initialised
  private val strings: Array<String> = run {
    fun toXorChars(s: String): CharArray {
      val cs = s.toCharArray();
      if (cs.size == 1) {
        // A one-character chunk is also XORed with 0x36 before the positional pass.
        cs[0] = (cs[0].code xor 0x36).toChar()
      }
      return cs
    }
    
    fun decodeString(i: Int, cs: CharArray): String {
      val len = cs.size
      val k1 = i
      for(i1 in 0 until len) {
        // Example: i1 = 4 selects 126, so with key 60 the character is XORed with 60 xor 126 = 66.
        cs[i1] = (cs[i1].code xor (k1 xor when(i1 % 7) {
          0 -> 51
          1 -> 63
          2 -> 94
          3 -> 49
          4 -> 126
          5 -> 89
          else -> 54
        })).toChar()
      }
      return String(cs).intern()
    }
    
    val ss = arrayOfNulls<String>(3)
    var i = 0
    var len = 0
    var k = ""
    len = k.length
    var j = 12 + 1
    var i1 = -1
    ss.fill("")
    while(k.isNotEmpty()) {
      i1 += 1
      ss[i++] = decodeString(60, toXorChars(k.substring(i1,i1 + j)));
      i1 += j
      if(i1 >= len)  {
        break;
      }
      j = k[i1].code
    }
    @Suppress("UNCHECKED_CAST")
    ss as Array<String>
  }

}
