package components.layout

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import compose.components.BottomBlinker
import compose.components.TopBlinker

object ComposableSingletonsScrollableColumnKt {
    internal var `lambda-1`: @Composable BoxScope.(Dp) -> Unit = { height -> TopBlinker(height) }

    internal var `lambda-2`: @Composable BoxScope.(Dp) -> Unit = { height -> BottomBlinker(height) }
}
