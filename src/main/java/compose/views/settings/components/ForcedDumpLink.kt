/*
 * Draws a link button whose click runs a ForcedDumpAction built from the statistics and snackbar
 * managers. Its label comes from a private string table translated through I18n. The companion
 * builds that table once, when the class is first used, by cutting packed text into
 * length-prefixed chunks and XOR-decoding each one.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.LinkButton
import org.xnap.commons.i18n.I18n

internal class ForcedDumpLink(
  private val i18n: I18n,
  private val statisticsManager: StatisticsManager,
  private val snackbarManager: SnackbarManager,
) {
  @Composable
  fun invoke(scope: RowScope) {
    // returnFlag always yields 1, so the skip branch below is never taken.
    val flag = returnFlag()
    // Entry 1 of the three-slot table is the translation key; any slot that decoding does not fill
    // stays an empty string.
    val text = i18n.tr(strings[1])
    LinkButton(text, ForcedDumpAction(statisticsManager, snackbarManager))
    // Skips the rest of the group unless the control flag is set
    if (flag == 0) {
      currentComposer.skipToGroupEnd()
    }
  }

  companion object {
    private val strings: Array<String> = {
      val array = arrayOf("", "", "")
      var index = 0
      val encoded = ""
      val length = encoded.length
      var chunkLength = 11
      var startIndex = -1

      // Each chunk is prefixed by its length, except the first one
      while (encoded.isNotEmpty()) {
        // startIndex first steps to 0 and later past each length char, so every chunk starts right
        // after its prefix.
        startIndex++
        array[index++] = decodeString(58, toXorChars(encoded.substring(startIndex, startIndex + chunkLength)))
        startIndex += chunkLength
        if (startIndex >= length) {
          break
        }
        chunkLength = encoded[startIndex].code
      }

      array
    }.invoke()

    private fun toXorChars(encoded: String): CharArray {
      val chars = encoded.toCharArray()
      // A one-char chunk gets an extra XOR with 31 on top of the decode below.
      if (chars.size == 1) {
        chars[0] = chars[0].code.xor(31).toChar()
      }
      return chars
    }

    private fun decodeString(index: Int, encodedCharArray: CharArray): String {
      val result = encodedCharArray

      for (length in result.indices) {
        // The mask repeats every 7 positions and is XORed with the fixed index 58; for example,
        // position 9 uses mask 68 because 9 % 7 = 2.
        val key = when (length % 7) {
          0 -> 64
          1 -> 11
          2 -> 68
          3 -> 92
          4 -> 103
          5 -> 72
          else -> 31
        }
        val decodedChar = result[length].code.xor(index).xor(key)
        result[length] = decodedChar.toChar()
      }

      return String(result).intern()
    }
  }
}

// The compiler's changed-flag of this lambda: always composes
private fun returnFlag(): Int = 1
