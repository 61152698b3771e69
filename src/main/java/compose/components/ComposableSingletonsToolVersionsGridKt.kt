package compose.components

import androidx.compose.runtime.Composable
import jewel.Icon
import jewel.getUnit
import jewel.icons.icon.More

internal object ComposableSingletonsToolVersionsGridKt {
  private val moreIconDescription = decode(34, prepare(""))

  internal var gridMenuAnchor: @Composable () -> Unit = {
    Icon(jewel.icons.Icon.More, moreIconDescription, getUnit(2), MENU_IMAGE_BOX_SIZE)
  }

  // Flips the first char of a one-char input before decoding.
  private fun prepare(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 0x37).toChar()
    }
    return chars
  }

  // XORs each char with the key and a mask cycling over seven values.
  private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
      val mask = when (index % 7) {
        0 -> 23
        1 -> 85
        2 -> 29
        3 -> 22
        4 -> 6
        5 -> 24
        else -> 55
      }
      chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
  }
}
