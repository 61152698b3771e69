/*
 * Clears the application's download cache from a click callback and raises a Compose boolean state
 * while the clear runs, so the UI can show progress. invoke launches clearCache on GlobalScope,
 * which sets the flag, suspends until clearDownloadCache finishes, then resets it.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationDiskUsage
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ToolsSectionClearCacheClick(
  private val diskSize: ApplicationDiskUsage,
  private val removingState: MutableState<Boolean>
) : Function0<Unit> {

  suspend fun clearCache(): Unit {
    removingState.value = true
    diskSize.clearDownloadCache()
    // The reset runs only if clearDownloadCache returns normally; if it throws, the flag stays
    // true.
    removingState.value = false
  }

  override fun invoke(): Unit {
    // GlobalScope ties the work to no caller lifecycle, so it runs on after the screen leaves
    // composition.
    GlobalScope.launch {
      clearCache()
    }
  }

  companion object {

    val coroutineStateMessage: String =
      decodeString(50, toXorChars(""))

    // Prepares an obfuscated string constant for decoding.
    private fun toXorChars(s: String): CharArray {
      val chars = s.toCharArray()
      if (chars.size == 1) {
        // Only a one-character array gets this extra XOR with 0x30; longer arrays pass through
        // unchanged.
        chars[0] = (chars[0].code xor 0x30).toChar()
      }
      return chars
    }

    // Decodes an obfuscated string constant with a rotating XOR mask.
    private fun decodeString(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
        // The mask cycles every seven characters. For example, index 8 gives 8 % 7 = 1, so that
        // character is XORed with key xor 117.
        val mask = when (index % 7) {
          0 -> 121
          1 -> 117
          2 -> 97
          3 -> 37
          4 -> 5
          5 -> 126
          else -> 48
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      // intern returns the pooled instance for equal content.
      return String(chars).intern()
    }
  }
}
