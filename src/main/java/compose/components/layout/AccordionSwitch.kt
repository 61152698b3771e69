/*
 * Shows an expanded pane and an optional collapsed pane in a top-aligned, start-aligned column,
 * switching between them with fade plus vertical expand or shrink animations. Both panes follow
 * the same expanded flag with opposite visibility, so they trade places when the flag changes.
 */
package compose.components.layout

import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.FadeInOut
import compose.components.decorations.DefaultEnterTransition
import compose.components.decorations.DefaultExitTransition
import compose.components.decorations.defaultTween

/**
 * The onAnimationEnd callback goes only to the expanded pane's transition, so it reports that
 * pane's visibility and never the collapsed pane's.
 */
@Composable
fun AccordionSwitch(
    modifier: Modifier = Modifier,
    expanded: Boolean = true,
    onAnimationEnd: ((visible: Boolean) -> Unit)? = null,
    collapsedContent: (@Composable () -> Unit)? = null,
    expandedContent: @Composable () -> Unit
) {
    Column(modifier, Arrangement.Top, Alignment.Start) {
        FadeInOut(
            visible = expanded,
            enter = DefaultEnterTransition +
                expandVertically(animationSpec = defaultTween()),
            exit = DefaultExitTransition +
                shrinkVertically(animationSpec = defaultTween()),
            onAnimationEnd = onAnimationEnd
        ) { expandedContent() }
        // Without collapsedContent, collapsing only hides the expanded pane and nothing takes its
        // place.
        if (collapsedContent != null)
            FadeInOut(
                visible = !expanded,
                enter = DefaultEnterTransition +
                    expandVertically(animationSpec = defaultTween()),
                exit = DefaultExitTransition +
                    shrinkVertically(animationSpec = defaultTween())
            ) { collapsedContent() }
    }
}
