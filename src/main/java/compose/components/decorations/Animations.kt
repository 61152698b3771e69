/*
 * Shared animation timing: a 250 ms FastOutSlowIn tween, reused by the default fade-in and
 * fade-out transitions.
 */
package compose.components.decorations

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

const val DEFAULT_ANIMATION_DURATION = 250
val DEFAULT_ANIMATION_EASING = FastOutSlowInEasing

/**
 * Generic so the same timing serves any animated value type.
 */
fun <T> defaultTween() = tween<T>(durationMillis = DEFAULT_ANIMATION_DURATION, easing = DEFAULT_ANIMATION_EASING)

val DefaultEnterTransition = fadeIn(defaultTween())
val DefaultExitTransition = fadeOut(defaultTween())
