/*
 * Pairs a light and a dark color and picks one from the Material theme during composition. A
 * companion keeps one integer mode shared across all instances.
 */
package unnamed

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class FeatureColor(
    val light: Color,
    val dark: Color = light
) {
    /**
     * Reads MaterialTheme, so it can only be called from a composable.
     */
    @Composable
    fun current() = if (MaterialTheme.colors.isLight) light else dark

    companion object {
        // Static mode flag with its accessors
        private var mode = 0

        init {
            if (currentMode() != 0) {
                updateMode(117)
            }
        }

        @JvmStatic
        fun updateMode(value: Int) {
            mode = value
        }

        @JvmStatic
        fun currentMode(): Int = mode

        @JvmStatic
        fun fallbackMode(): Int = if (currentMode() == 0) 106 else 0
    }
}
