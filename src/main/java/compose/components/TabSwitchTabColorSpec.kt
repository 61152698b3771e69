/*
 * Chooses the colour animation for a tab's selected-state transition, picking its timing from the
 * direction of the Boolean segment.
 */
package compose.components

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object TabSwitchTabColorSpec {
    @Composable
    public operator fun invoke(segment: Transition.Segment<Boolean>): FiniteAnimationSpec<Color> {
        val selected = with(segment) { false isTransitioningTo true }

        // Turning on runs 150 ms linear after a 100 ms delay, the length of the turning-off
        // animation, which runs 100 ms linear at once.
        val spec = if (selected) tween<Color>(150, 100, LinearEasing) else tween<Color>(durationMillis = 100,
        easing = LinearEasing)

        return spec
    }
}
