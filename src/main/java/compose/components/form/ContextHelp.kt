/*
 * Shows a help icon button that opens a popup of help content. The first overload keeps its own
 * open/closed flag and passes it to the second overload. The second overload draws any anchor,
 * shows a DropdownMenu below it and styles the help text.
 */
package compose.components.form

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.ContentAlpha
import androidx.compose.material.DropdownMenu
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import compose.components.decorations.keyboardActions

import jewel.IconButton
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.ContextHelp

@Composable
fun ContextHelp(contentDescription: String, modifier: Modifier = Modifier, helpContent: @Composable () -> Unit) {
  // The flag survives recomposition; the icon click sets it true and any dismissal sets it false.
  var expanded by remember { mutableStateOf(false) }
  ContextHelp(
    expanded = expanded,
    onDismiss = { expanded = false },
    tooltip = helpContent,
    modifier = modifier
  ) {
    IconButton(
      Icon.ContextHelp,
      ContextHelpImageSize,
      ContextHelpSize,
      contentDescription,
      { expanded = true }
    )
  }
}

/**
 * Stateless form: the caller owns expanded, and onDismiss must clear it or the menu never closes.
 */
@Composable
fun ContextHelp(
  expanded: Boolean,
  onDismiss: () -> Unit,
  tooltip: @Composable () -> Unit,
  modifier: Modifier = Modifier,
  offset: DpOffset = DpOffset(x = 0.dp, y = 0.5.unit),
  anchor: @Composable () -> Unit
) {
  Box(modifier = modifier) {
    anchor()
    // Escape and outside clicks both call the same onDismiss; the width is capped at 308 dp.
    DropdownMenu(
      expanded = expanded,
      onDismissRequest = onDismiss,
      modifier = modifier
        .padding(horizontal = 1.unit)
        .widthIn(max = 308.dp)
        .keyboardActions(onEscape = onDismiss),
      offset = offset
    ) {
      // Help text renders as body2 in onSurface at high alpha, whatever styles surround it.
      CompositionLocalProvider(
        LocalTextStyle provides MaterialTheme.typography.body2,
        LocalContentColor provides MaterialTheme.colors.onSurface,
        LocalContentAlpha provides ContentAlpha.high
      ) {
        tooltip()
      }
    }
  }
}

/**
 * The icon image is 2 units inside a 3-unit button.
 */
val ContextHelpImageSize = 2.unit
val ContextHelpSize = 3.unit
