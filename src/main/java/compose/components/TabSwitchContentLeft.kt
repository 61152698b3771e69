package compose.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

class TabSwitchContentLeft(
    private val absoluteOffset: Float,
    private val left: TabSwitchItem?,
) {
    @Composable
    fun invoke(scope: AnimatedVisibilityScope) = TabSwitchContentPart(
        Modifier.offset { IntOffset(-absoluteOffset.roundToInt(), 0) },
        left,
    )
}
