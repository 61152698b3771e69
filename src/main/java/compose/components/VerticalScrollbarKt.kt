/*
 * Wraps the foundation VerticalScrollbar so it fades instead of disappearing. The visible flag
 * drives a 100 ms linear alpha animation, and that alpha scales both track colors. The scrollbar
 * is always composed; z-order, padding and full height come from the modifier chain.
 */
package compose.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalScrollbarStyle
import androidx.compose.foundation.v2.ScrollbarAdapter
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import jewel.getUnit

@Composable
fun VerticalScrollbar(
  visible: Boolean,
  scrollbarAdapter: ScrollbarAdapter,
  modifier: Modifier = Modifier,
  zIndex: Float = 2f,
  paddings: PaddingValues = DefaultScrollbarPaddings,
) {
  // Alpha moves between 0 and 1. Toggling visible partway through retargets the animation from its
  // current value.
  val alpha by animateFloatAsState(
    targetValue = if (visible) 1f else 0f,
    animationSpec = tween(durationMillis = 100, easing = LinearEasing),
  )
  val targetModifier = modifier
    .zIndex(zIndex)
    .padding(paddings)
    .fillMaxHeight()

  // For example, at alpha 0.5 the unhovered alpha is 0.15 and the hovered alpha is 0.275. At alpha
  // 0 both are fully transparent.
  VerticalScrollbar(
    adapter = scrollbarAdapter,
    modifier = targetModifier,
    style = LocalScrollbarStyle.current.copy(
      thickness = getUnit(0.75),
      unhoverColor = MaterialTheme.colors.onBackground
        .copy(alpha = 0.3f * alpha),
      hoverColor = MaterialTheme.colors.onBackground
        .copy(alpha = 0.55f * alpha),
    ),
  )
}

/**
 * The vertical padding is half the thickness set above, getUnit(0.75) / 2.
 */
val DefaultScrollbarPaddings = PaddingValues(
  horizontal = getUnit(0.25),
  vertical = getUnit(0.75) / 2,
)
