/*
 * Hosts snackbars for the given SnackbarHostState, drawing each one through
 * ComposableSingletonsKitchenSink.snackbar. A private string is also built when the object
 * initialises, using key 56 and a one-character pre-mask of 0x7e.
 */
package compose.views

import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable

internal object SnackbarHostSample {
  private val stateParamName: String = decodeString(56, toCharBuffer(""))

  @Composable
  operator fun invoke(state: SnackbarHostState) {
    SnackbarHost(state, snackbar = ComposableSingletonsKitchenSink.snackbar)
  }

  private fun toCharBuffer(s: String): CharArray {
    val cs = s.toCharArray()
    if (cs.size == 1) cs[0] = (cs[0].code xor 0x7e).toChar()
    return cs
  }

  // Decodes an obfuscated string with a position-dependent XOR key.
  private fun decodeString(key: Int, chars: CharArray): String {
    val length = chars.size
    for (i in 0 until length) {
      val c = chars[i]
      // Example: i = 4 picks 102, and 56 xor 102 = 94.
      val i2 = key xor when (i % 7) {
        0 -> 122
        1 -> 68
        2 -> 2
        3 -> 6
        4 -> 102
        5 -> 103

        else -> 126
      }
      chars[i] = (c.code xor i2).toChar()
    }
    return String(chars).intern()
  }
}
