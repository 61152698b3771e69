/*
 * Draws a clickable icon that shows a ripple, a hover indication and a hand pointer. The caller's
 * modifier gets click handling first, then hover indication, then the hand cursor. The combined
 * modifier is passed to Icon along with the sizes and tint. By default the ripple is unbounded,
 * and its radius comes from getIndicationRadius.
 */
package jewel

import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.isSpecified
import compose.components.decorations.hoverIndication

@Composable
fun IconButton(
    imageVector: ImageVector,
    imageSize: Dp = Dp.Unspecified,
    size: Dp = Dp.Unspecified,
    contentDescription: String? = null,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    tint: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
    indication: Indication = rememberRipple(
        bounded = false,
        radius = getIndicationRadius(size, imageSize)
    )
) {
    // Remembered so that clickable and hoverIndication watch the same interactions across
    // recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val hoverEnabledModifier = modifier
        .clickable(
            interactionSource,
            indication,
            enabled,
            role = Role.Button,
            onClick = onClick
        )
        .hoverIndication(interactionSource, enabled)
        .pointerHoverIcon(PointerIcon.Hand)
    // The hand pointer is added even when disabled, since pointerHoverIcon does not depend on
    // enabled.
    Icon(imageVector, contentDescription, imageSize, size, hoverEnabledModifier, tint = tint)
}

// Half of the box size if set, otherwise half of the image size if set, otherwise unspecified.
private fun getIndicationRadius(boxSize: Dp, imageSize: Dp): Dp {
    // For example, a 32.dp box with a 16.dp image gives a 16.dp radius, and an unspecified box
    // with a 16.dp image gives 8.dp.
    return if (boxSize.isSpecified) boxSize / 2 else if (imageSize.isSpecified) imageSize / 2 else Dp.Unspecified
}
