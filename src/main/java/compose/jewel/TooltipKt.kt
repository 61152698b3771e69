/*
 * Draws tooltip content: RichTooltip frames any content in a small rounded, elevated, padded
 * surface, and the plain-text and hotkey tooltips fill that frame. TooltipArea sends a string
 * through TextTooltip into Compose's own TooltipArea.
 */
package compose.jewel

import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import compose.components.decorations.SecondaryText
import compose.navigation.Hotkey

import jewel.getUnit

@Composable
fun RichTooltip(content: @Composable BoxScope.() -> Unit) {
  Surface(
      shape = RoundedCornerShape(2.dp),
      elevation = getUnit(0.5),
  ) {
    Box(modifier = Modifier.padding(getUnit(0.5))) {
      content()
    }
  }
}

@Composable
fun TextTooltip(text: String) {
  RichTooltip {
    Text(text)
  }
}

@Composable
fun TooltipArea(tooltipText: String, content: @Composable () -> Unit) {
  // This call resolves to the foundation TooltipArea overload, because it passes tooltip and
  // content lambdas rather than a String, so it does not recurse.
  TooltipArea(
      tooltip = { TextTooltip(tooltipText) },
      content = content,
  )
}

@Composable
fun HotkeyTooltip(tooltip: String?, hotkey: Hotkey) {
  RichTooltip {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
      // With a null tooltip, only the hotkey is shown.
      if (tooltip != null) {
        // Baseline alignment keeps the tooltip text and the hotkey on one text line even if their
        // fonts differ, and the end padding spaces them apart.
        Text(
            tooltip,
            modifier =
                Modifier.alignByBaseline()
                    .padding(start = 0.dp, top = 0.dp, end = getUnit(1), bottom = 0.dp),
        )
      }
      SecondaryText(hotkey.toString(), modifier = Modifier.alignByBaseline())
    }
  }
}
