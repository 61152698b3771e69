/*
 * Shows a dropdown of graphics APIs bound to the internal graphicsApi value of the current
 * SelfSettings state, followed by a small warning text. Picking an item hands the chosen
 * GraphicsApi to a GraphicsApiSetter, which writes it into the settings manager. The shown
 * selection is always read from settingsDelegate, not from the click itself. The warning text is
 * built once, by prepare and then decode.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import jewel.DropdownItem
import jewel.Select
import jewel.unit
import unnamed.WARNING_TEXT_COLOR

internal class GraphicsApiContent(
  private val settingsDelegate: State<SelfSettings>,
  private val settingsManager: SettingsManager) {

  @Composable
  operator fun invoke() {
    // Each item is labelled by its name, and a fresh setter is created on every recomposition.
    Select(getAvailableGraphicsApi().map { DropdownItem(it.name, it) },
      settingsDelegate.value.internal.graphicsApi,
      GraphicsApiSetter(settingsManager))
    Text(text = warningText,
      modifier = Modifier.absoluteOffset(0.35.unit, (-0.25).unit),
      color = WARNING_TEXT_COLOR.current(),
      style = MaterialTheme.typography.overline
    )
  }

  companion object{

    private val warningText = decode(47, prepare(""))

    // Single-character constants get an extra xor before decoding.
    private fun prepare(text: String): CharArray {
      val chars = text.toCharArray()
      if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x23).toChar()
      }
      return chars
    }

    // Decodes an obfuscated string constant with a key and a 7-step mask.
    private fun decode(key: Int, chars: CharArray): String {
      for (i in chars.indices) {
        val mask = when (i % 7) {
          0 -> 91; 1 -> 17; 2 -> 114; 3 -> 34; 4 -> 54; 5 -> 79; else -> 35
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
