/*
 * Wraps a ToolsSectionRow in a form Field and passes it the translations, the disk usage state,
 * the statistics manager and the navigator. The horizontal paddings come from DefaultFieldPaddings
 * resolved for the given layout direction. The vertical paddings are fixed at 1 unit on top and
 * half a unit at the bottom. The companion decodes one string at class initialisation, using key
 * 21 and a 7-position XOR mask.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.ui.unit.LayoutDirection
import com.jetbrains.toolbox.datamodel.DiskUsage
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.form.Field
import compose.components.form.DefaultFieldPaddings
import compose.navigation.Navigator
import jewel.unit
import org.xnap.commons.i18n.I18n

internal class LeftoverDirectoriesField(
  private val layoutDirection: LayoutDirection,
  private val i18n: I18n,
  private val diskUsage: State<DiskUsage>,
  private val statisticsManager: StatisticsManager,
  private val navigator: Navigator
) {

  @Composable
  operator fun invoke(
    scope: AnimatedVisibilityScope
  ): Unit {
    return Field(
      paddings = PaddingValues(DefaultFieldPaddings.calculateStartPadding(layoutDirection),
        1.unit,
        DefaultFieldPaddings.calculateEndPadding(layoutDirection),
        0.5.unit)
    ) {
      // ToolsSectionRow is built anew on each recomposition and invoked with the Field's content
      // scope as its argument.
      ToolsSectionRow(
        i18n = i18n,
        diskUsage = diskUsage,
        statisticsManager = statisticsManager,
        navigator = navigator
      )(this)
    }
  }

  companion object {

    val scopeParamMessage: String =
      decodeString(21, toXorChars(""))

    // Prepares an obfuscated string constant for decoding.
    private fun toXorChars(s: String): CharArray {
      val chars = s.toCharArray()
      // Only a single-char string gets the extra XOR with 0x65.
      if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x65).toChar()
      }
      return chars
    }

    // Decodes an obfuscated string constant with a rotating XOR mask.
    private fun decodeString(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
        val mask = when (index % 7) {
          0 -> 115
          1 -> 113
          2 -> 121
          3 -> 84
          4 -> 99
          5 -> 55
          else -> 101
        }
        // key and mask are XORed together first and then with the char; for example, position 7
        // wraps back to mask 115, so that char is XORed with 21 xor 115.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
