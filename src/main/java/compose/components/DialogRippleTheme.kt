/*
 * Ripple theme that takes its colour and alpha from the current content colour, always using the
 * dark-theme defaults.
 */
package compose.components

import androidx.compose.material.LocalContentColor
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.ripple.RippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class DialogRippleTheme : RippleTheme {
    @Composable override fun defaultColor(): Color = RippleTheme.defaultRippleColor(
        LocalContentColor.current,
        lightTheme = false,
    )
    /**
     * Uses the same inputs as defaultColor, so the alpha matches the colour.
     */
    @Composable override fun rippleAlpha(): RippleAlpha = RippleTheme.defaultRippleAlpha(
        LocalContentColor.current,
        lightTheme = false,
    )
}
