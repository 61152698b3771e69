/*
 * Draws an inline loading spinner: a ring stroked with a sweep gradient that turns continuously
 * while its stroke width pulses. Two Animatables are driven by LaunchedEffect coroutines, and the
 * Canvas reads their current values on every frame. Rotation is applied through the modifier
 * chain, and the radius is recomputed from the current stroke width.
 */
package jewel

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

/**
 * The first and last stops share a colour, so there is no visible seam where the sweep wraps from
 * 1.0 back to 0.0.
 */
val lightThemeGradient: Brush = Brush.sweepGradient(
    0.0f.to(
        Color(0xFFFF00EB)
    ),
    0.2f.to(
        Color(0xFFBD3BFF)
    ),
    0.4f.to(
        Color(0xFF008EFF)
    ),
    0.6f.to(
        Color(0xFF58BA00)
    ),
    0.8f.to(
        Color(0xFFF48700)
    ),
    1.0f.to(
        Color(0xFFFF00EB)
    ))

/**
 * This uses the same stop layout, and again the end stop repeats the start stop.
 */
val darkThemeGradient: Brush = Brush.sweepGradient(
    0.0f.to(
        Color(0xFFFF2EEF)
    ),
    0.2f.to(
        Color(0xFFD178FF)
    ),
    0.4f.to(
        Color(0xFF289FFF)
    ),
    0.6f.to(
        Color(0xFF88D444)
    ),
    0.8f.to(
        Color(0xFFFFE000)
    ),
    1.0f.to(
        Color(0xFFFF2EEF)
    )
)

@Composable
fun LoaderInline(
    size: Dp,
    brush: Brush = if (MaterialTheme.colors.isLight) lightThemeGradient else darkThemeGradient,
    modifier: Modifier = Modifier,
) {
    // Pulsing stroke width, in dp
    val animateStroke = remember { Animatable(initialValue = 1f) }
    // The key is the remembered Animatable, which never changes, so the effect launches once. The
    // width then swings between 1dp and about 1.42dp, with each leg taking 850ms.
    LaunchedEffect(animateStroke) {
        animateStroke.animateTo(
            targetValue = 1.4166666f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 850, delayMillis = 0, easing = CubicBezierEasing(0.68f, 0f, 0.74f, 0.74f)),
                repeatMode = RepeatMode.Reverse
            )
        )
    }

    // Rotate component
    val rotation = remember { Animatable(initialValue = 0f) }
    // Restart jumps from 360 back to 0. The jump looks continuous because both angles point the
    // same way, giving one full turn per second.
    LaunchedEffect(rotation) {
        rotation.animateTo(
            targetValue = 360f,
            animationSpec = infiniteRepeatable(
                animation = tween(easing = LinearEasing, durationMillis = 1000),
                repeatMode = RepeatMode.Restart
            )
        )
    }

    // The fixed size and rotation come before the caller's modifier in the chain.
    Canvas(
        modifier = Modifier
            .size(
                size
            )
            .rotate(rotation.value)
            .then(modifier)
    ) {
        // The stroke is centred on the radius, so the ring stays inside the canvas. For example,
        // with size 24dp and stroke 1dp, the radius is 11dp and the outer edge is at 11.5dp.
        val halfSize = (size / 2).toPx()
        // The animated float is treated as dp, so the stroke scales with screen density.
        val strokeSize = Dp(animateStroke.value).toPx()

        // Draw circle loader
        drawCircle(
            brush = brush,
            radius = halfSize - strokeSize,
            center = Offset(halfSize, halfSize),
            style = Stroke(width = strokeSize)
        )
    }
}
