/*
 * Shows the content with enter and exit transitions that follow visible, and calls onAnimationEnd
 * with the settled visibility once a transition finishes. A remembered flag is raised by a side
 * effect while the transition runs and cleared once it is idle, so each finished transition is
 * reported once rather than on every idle recomposition.
 */
package compose.components.decorations

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf

@Composable
fun FadeInOut(
    visible: Boolean,
    enter: EnterTransition = DefaultEnterTransition,
    exit: ExitTransition = DefaultExitTransition,
    onAnimationEnd: ((Boolean) -> Unit)? = null,
    content: @Composable AnimatedVisibilityScope.() -> Unit,
) {
    // The state is remembered with the first visible value, so the content starts settled without
    // animating in, and later values only move targetState.
    val animationVisible = remember { MutableTransitionState(visible) }
    animationVisible.targetState = visible
    val isAnimationEnd = remember { mutableStateOf(false) }

    AnimatedVisibility(visibleState = animationVisible, enter = enter, exit = exit, content = content)

    // While the transition runs the flag is raised; once idle it is cleared and the end is reported.
    if (animationVisible.isIdle) {
        if (isAnimationEnd.value) {
            SideEffect {
                isAnimationEnd.value = false
                // Once idle, currentState is the settled value: true after an enter and false
                // after an exit.
                onAnimationEnd?.invoke(animationVisible.currentState)
            }
        }
    } else {
        val onAnimationStart = remember(isAnimationEnd) {
            { isAnimationEnd.value = true }
        }
        SideEffect(onAnimationStart)
    }
}
