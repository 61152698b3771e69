/*
 * Draws a tab's label row: the title text or, when the title is empty, a small rounded mark tinted
 * with the current content colour and alpha, followed by an optional badge. The badge sits in a
 * zero-sized box anchored top-start after the title, so it draws past the row's bounds without
 * widening it. Its text reuses the title's weight but takes body1 and the theme's primary colour.
 * The class keeps only its constructor values and renders them when invoked as a composable.
 */
package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import jewel.unit

internal class TabSwitchTabRowContent(
    private val text: String,
    private val fontWeight: FontWeight?,
    private val dirty: Int,
    private val badge: String?
) {
    @Composable
    public operator fun invoke() {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            if (text.isEmpty()) {
                // A hidden title is empty: a plain mark in the tab's colour keeps the tab seen, clickable and underlined
                Box(Modifier.size(2.unit, 1.unit).background(LocalContentColor.current.copy(LocalContentAlpha.current), RoundedCornerShape(2.dp)))
            } else Text(
                text,
                fontWeight = fontWeight,
                style = MaterialTheme.typography.subtitle2
            )
            // Only a null badge is skipped; any non-null string, even an empty one, still adds the
            // zero-sized box.
            if (badge != null) {
                // Zero-sized box so the badge does not affect the row's layout
                Box(
                    Modifier.requiredSize(0.unit).withoutSizeConstraints(),
                    Alignment.TopStart,
                    false
                ) {
                    Text(
                        badge,
                        fontWeight = fontWeight,
                        style = MaterialTheme.typography.body1,
                        color = MaterialTheme.colors.primary
                    )
                }
            }
        }
    }
}
