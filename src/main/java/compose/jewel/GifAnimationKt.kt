/*
 * Plays an animation decoded by a Skia Codec in a Compose Canvas. One animation object is kept per
 * codec, given each frame's timestamp by a loop tied to composition, and drawn onto the native
 * Skia canvas under a scale.
 */
package compose.jewel

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import org.jetbrains.skia.Codec

@Composable
fun GifAnimation(
    codec: Codec,
    scaleX: Float,
    scaleY: Float,
    modifier: Modifier = Modifier,
) {
    // Create the animation state only once for each Codec instance
    val animation =
        remember(codec) {
            GifAnimation(codec)
        }
    // Advance the animation on every frame
    LaunchedEffect(animation) {
        while (true) {
            // Suspends until the next frame. The loop is cancelled when the effect leaves
            // composition or the animation key changes.
            withFrameNanos { frameTimeNanos -> animation.update(frameTimeNanos) }
        }
    }

    Canvas(modifier) {
        withTransform(
            {
                // The pivot is the origin, so the scaling grows from the top-left corner instead
                // of the default center.
                scale(
                    scaleX = scaleX,
                    scaleY = scaleY,
                    pivot = Offset.Zero,
                )
            },
            {
                animation.draw(drawContext.canvas.nativeCanvas)
            },
        )
    }
}
