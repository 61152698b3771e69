/*
 * Shows a three-way toggle for the light, auto and dark themes, with light selected at first. The
 * choice lives in remembered state: component1 reads the current theme, and the group's callback
 * writes the picked one back, which recomposes the group. Labels come from a six-slot table filled
 * once, when the object initialises.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.jetbrains.toolbox.datamodel.Theme
import compose.jewel.ToggleButtonGroup
import compose.jewel.ToggleButtonItem

internal object ThemeToggleSample {
  @Composable
  operator fun invoke(scope: RowScope) {
    val returnEarly = false
    val selectedTheme = remember { mutableStateOf(Theme.Light) }
    val selected = selectedTheme.component1()
    // Labels map by index: 1 for light, 5 for auto and 0 for dark.
    val items = listOf(ToggleButtonItem(Theme.Light, labels[1]), ToggleButtonItem(Theme.Auto, labels[5]), ToggleButtonItem(Theme.Dark, labels[0]))
    ToggleButtonGroup<Theme>(selected, items, { theme: Theme -> selectedTheme.value = theme })
    if (returnEarly) return
  }

  // Labels are stored as length-prefixed encoded chunks in two strings, each decoded with its own key.
  private val labels: Array<String> = run {
    val labels = Array(6) { "" }
    var labelIndex = 0
    var encoded = ""
    var encodedLength = encoded.length
    // The first string starts with a 4-character chunk decoded with key 13.
    var chunkLength = 4
    var offset = -1
    var key = 13
    var secondPart = false
    while (encoded.isNotEmpty()) {
      offset++
      val chunk = encoded.substring(offset, offset + chunkLength)
      labels[labelIndex++] = decodeString(key, toMaskedChars(chunk))
      offset += chunkLength
      if (offset < encodedLength) {
        chunkLength = encoded[offset].code
        continue
      }
      // When the first string ends, the loop switches to the second, whose first chunk is 11
      // characters; the end of the second stops the loop.
      if (secondPart) break
      encoded = ""
      encodedLength = encoded.length
      chunkLength = 11
      offset = -1
      key = 115
      secondPart = true
    }
    labels
  }

  private fun toMaskedChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 0x74).toChar()
    }
    return chars
  }

  private fun decodeString(key: Int, chars: CharArray): String {
    var i = 0
    while (i < chars.size) {
      val mask = when (i % 7) {
        0 -> 68
        1 -> 114
        2 -> 115
        3 -> 126
        4 -> 83
        5 -> 111
        else -> 116
      }
      // Example: i = 6 picks 116, so with key 13 the character is XORed with 13 xor 116 = 121.
      chars[i] = (chars[i].code xor (key xor mask)).toChar()
      i++
    }
    return String(chars).intern()
  }
}
