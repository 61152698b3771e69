/*
 * Draws a 16.dp checkbox on a Canvas with its label on the right, and makes the whole row
 * toggleable. Checked draws a filled rounded square in the primary colour with a check mark
 * stroked in onPrimary. Unchecked draws only a 1.dp outline in a fixed light blue. The check
 * mark's Path lives in a remembered CheckDrawingCache and is rebuilt on each draw, so one Path
 * object is reused across frames.
 */
package jewel

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import compose.jewel.cursor

// A box with its label; clicking the row toggles it.
@Composable
fun Checkbox(
    text: String,
    checked: Boolean,
    onChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val color = if (checked) MaterialTheme.colors.primary else Color(0xFFB8D1E5)
    val checkColor = MaterialTheme.colors.onPrimary
    val cache = remember { CheckDrawingCache() }
    Row(
        modifier.toggleable(checked, enabled, Role.Checkbox, onChanged).cursor(PointerIcon.Hand, enabled),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Canvas(Modifier.requiredSize(CheckboxSize)) {
            // Stroke width and corner radius are converted to pixels with the canvas density on
            // every draw.
            val stroke = 1.dp.toPx()
            val corner = CornerRadius(2.dp.toPx())
            if (checked) {
                drawRoundRect(color, cornerRadius = corner)
                // The cached path must be reset before it is refilled, or segments from earlier
                // frames would pile up.
                cache.checkPath.reset()
                // Points are fractions of the canvas size. At 16 px: (4, 8) to (7.2, 11.2) to (12,
                // 4.8).
                cache.checkPath.moveTo(size.width * 0.25f, size.height * 0.5f)
                cache.checkPath.lineTo(size.width * 0.45f, size.height * 0.7f)
                cache.checkPath.lineTo(size.width * 0.75f, size.height * 0.3f)
                // The check mark is drawn with twice the outline stroke, 2.dp.
                drawPath(cache.checkPath, checkColor, style = Stroke(stroke * 2))
            } else {
                drawRoundRect(color, cornerRadius = corner, style = Stroke(stroke))
            }
        }
        // The label is drawn after the box and is dimmed according to enabled.
        PositionedLabels.right(text, enabled)
    }
}

private val CheckboxSize = 16.dp
