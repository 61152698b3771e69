/*
 * Adds a hover pointer icon to a modifier; when disabled, the modifier is returned unchanged.
 */
package compose.jewel

import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon

fun Modifier.cursor(icon: PointerIcon, enabled: Boolean = true): Modifier =
  composed { if (enabled) pointerHoverIcon(icon) else this }
