/*
 * Default ScrollState provider that always throws IllegalStateException when invoked, with a
 * message decoded once when the object initializes.
 */
package components

import androidx.compose.foundation.ScrollState

internal object LocalViewportScrollStateDefault : () -> ScrollState {
  private val messageMask = intArrayOf(12, 109, 84, 12, 88, 122, 28)
  /**
   * Must come after messageMask, since decode reads the mask while the object initializes.
   */
  private val unexpectedStateMessage = decode(124, "")


  override fun invoke(): ScrollState {
    throw IllegalStateException(unexpectedStateMessage)
  }

  private fun decode(key: Int, data: String): String {
    val chars = data.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 0x1c).toChar()
    }
    for (i in chars.indices) {
      chars[i] = (chars[i].code xor (key xor messageMask[i % 7])).toChar()
    }
    return String(chars).intern()
  }
}
