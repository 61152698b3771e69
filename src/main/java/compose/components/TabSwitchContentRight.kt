package compose.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

class TabSwitchContentRight(
    private val absoluteOffset: Float,
    private val singlePartWidth: Int,
    private val right: TabSwitchItem?,
) {
    @Composable
    fun invoke(scope: AnimatedVisibilityScope) = TabSwitchContentPart(
        Modifier.offset { IntOffset(-absoluteOffset.roundToInt() + singlePartWidth, 0) },
        right,
    )
}
