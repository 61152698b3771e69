/*
 * Renders a Label padded by getUnit(1) on one side, end for left and start for right.
 */
package jewel

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object PositionedLabels {
    @Composable
    fun left(text: String, enabled: Boolean = true, modifier: Modifier = Modifier.Companion) {
        // The padding follows the caller's modifier chain, so it sits inside any padding the
        // caller gave.
        Label(text, modifier.padding(end = getUnit(1)), enabled)
    }

    @Composable
    fun right(text: String, enabled: Boolean = true, modifier: Modifier = Modifier.Companion) {
        Label(text, modifier.padding(start = getUnit(1)), enabled)
    }
}
