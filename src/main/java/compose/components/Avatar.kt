/*
 * Draws an avatar that shows a name's initials over a two-colour gradient painted in the given
 * shape. The seed picks the colours, the name supplies the text, and both are stacked in a Box of
 * the given size with the text centred.
 */
package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

import compose.components.decorations.RoundShape

import jewel.getUnit

/**
 * An avatar showing the initials of [name] over a gradient background.
 *
 * [seed] (defaulting to [name]) picks the gradient colours from [AvatarPalette].
 */
@Composable
fun Avatar(
    name: String,
    modifier: Modifier = Modifier,
    seed: String = name,
    textColor: Color = MaterialTheme.colors.surface,
    size: Dp = DEFAULT_AVATAR_SIZE,
    shape: Shape = RoundShape
) {
    // Kotlin destructuring requires gradient to return a value with two components, such as a
    // Pair.
    val (startColor, endColor) = AvatarPalette.gradient(seed)
    val initials = Avatars.initials(name)
    // With no offsets given, linearGradient runs from the top-left to the bottom-right of the
    // painted area.
    val background = Brush.linearGradient(listOf(startColor, endColor))
    Box(
        modifier = modifier
            .background(background, shape)
            .size(size),
        contentAlignment = Alignment.Center
    ) {
        // Font size grows with the avatar size; for example, 48dp gives 48 / 2.4 = 20sp.
        Text(
            text = initials,
            color = textColor,
            fontSize = (size.value / 2.4).sp
        )
    }
}

/**
 * Used as the default size in Avatar.
 */
val DEFAULT_AVATAR_SIZE = getUnit(6)
