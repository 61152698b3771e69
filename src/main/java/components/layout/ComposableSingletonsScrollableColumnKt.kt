/*
 * Keeps two BoxScope composable lambdas that take a Dp height and draw TopBlinker or BottomBlinker
 * at it. Because they are internal vars, code in the module can swap them.
 */
package components.layout

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import compose.components.BottomBlinker
import compose.components.TopBlinker

object ComposableSingletonsScrollableColumnKt {
    internal var topBlinker: @Composable BoxScope.(Dp) -> Unit = { height -> TopBlinker(height) }

    internal var bottomBlinker: @Composable BoxScope.(Dp) -> Unit = { height -> BottomBlinker(height) }
}
