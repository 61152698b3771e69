/*
 * Shows a More icon wrapped in a tooltip area, and supplies a matching unbounded ripple for hover
 * feedback. BOX_SIZE is shared by the icon and the ripple so the two stay the same size.
 */
package compose.components

import androidx.compose.foundation.Indication
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import compose.jewel.TooltipArea
import jewel.Icon
import jewel.icons.Icon
import jewel.icons.icon.More
import jewel.unit

private val BOX_SIZE = 3.unit

@Composable
fun MoreIcon(tooltip: String) {
    // Wrapped in a TooltipArea so hovering the icon shows the tooltip text
    TooltipArea(tooltip) {
        Icon(
            Icon.More,
            tooltip,
            2.unit,
            BOX_SIZE,
        )
    }
}

/**
 * The ripple radius is half of BOX_SIZE, so the unbounded circle spans the icon's box.
 */
@Composable
fun MoreIconHoverIndication(): Indication =
    rememberRipple(bounded = false, radius = BOX_SIZE / 2)
