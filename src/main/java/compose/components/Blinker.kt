/*
 * Draws a full-width strip filled with a vertical gradient and pins it to one edge of a Box. The
 * top and bottom variants choose the alignment and the order of surface color and transparent,
 * then pass these to Blinker.
 */
package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import jewel.getUnit

val DEFAULT_BLINKER_HEIGHT = getUnit(2.5)

@Composable
fun BoxScope.TopBlinker(height: Dp = DEFAULT_BLINKER_HEIGHT, zIndex: Float = 1f) {
    // The gradient runs top to bottom, so the strip is solid surface color at the top edge and
    // fades out downward.
    Blinker(height, Alignment.TopCenter, MaterialTheme.colors.surface, Color.Transparent, zIndex)
}

@Composable
fun BoxScope.BottomBlinker(height: Dp = DEFAULT_BLINKER_HEIGHT, zIndex: Float = 1f) {
    Blinker(height, Alignment.BottomCenter, Color.Transparent, MaterialTheme.colors.surface, zIndex)
}

@Composable
fun BoxScope.Blinker(height: Dp, alignment: Alignment, fromColor: Color, toColor: Color, zIndex: Float = 1f) {
    // A zIndex of 1 draws the strip above Box children left at the default 0.
    Spacer(
        Modifier
        .align(alignment)
        .zIndex(zIndex)
        .background(Brush.verticalGradient(listOf(fromColor, toColor)))
        .height(height)
        .fillMaxWidth(),
    )
}
