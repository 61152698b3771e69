/*
 * Shows a primary button with a no-op click, labelled with the first entry of a two-slot table
 * unpacked when the object initialises. The table is built from chunks whose first is 14
 * characters long, each decoded with key 40.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object PrimaryButtonSample {
  private val labels: Array<String> = run {
    val ss = Array(2) { "" }
    var i = 0
    val s = ""
    val length = "".length
    var c = 14
    var i1 = -1
    while (s.isNotEmpty()) {
      i1++
      val string = decodeString(40, toCharBuffer(s.substring(i1, i1 + c)))
      ss[i++] = string
      i1 += c
      if (i1 >= length) break
      c = s[i1].code
    }
    ss
  }

  @Composable
  operator fun invoke(scope: RowScope) {
    Button(labels[0], NoOpClick, primary = true)
  }

  private fun toCharBuffer(s: String): CharArray {
    val cs = s.toCharArray()
    // A one-character chunk is XORed with 0x7a first.
    if (cs.size == 1) cs[0] = (cs[0].code xor 0x7a).toChar()
    return cs
  }

  // Decodes an obfuscated string with a position-dependent XOR key.
  private fun decodeString(key: Int, chars: CharArray): String {
    val length = chars.size
    for (i in 0 until length) {
      val c = chars[i]
      // Example: i = 2 picks 104, and 40 xor 104 = 64, so that character is XORed with 64.
      val i2 = key xor when (i % 7) {
        0 -> 53
        1 -> 12
        2 -> 104
        3 -> 86
        4 -> 121
        5 -> 56

        else -> 122
      }
      chars[i] = (c.code xor i2).toChar()
    }
    return String(chars).intern()
  }
}
