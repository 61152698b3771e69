/*
 * Wraps the Material icon in a centered box, so the glyph and the area around it can be sized
 * separately.
 */
package jewel

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp

/**
 * The default tint reads the ambient content color and alpha, so the icon follows surrounding
 * emphasis.
 */
@Composable
fun Icon(
    imageVector: ImageVector,
    contentDescription: String? = null,
    imageSize: Dp = Dp.Unspecified,
    boxSize: Dp = Dp.Unspecified,
    boxModifier: Modifier = Modifier,
    imageModifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current.copy(
        alpha = LocalContentAlpha.current
    ),
) {
    // An unspecified box size leaves the box sized by its content.
    Box(
        modifier = boxModifier.size(boxSize),
        contentAlignment = Alignment.Center,
    ) {
        // Size goes after imageModifier, so a size set inside imageModifier constrains first.
        Icon(imageVector, contentDescription, imageModifier.size(imageSize), tint)
    }
}
