/*
 * Shows a circular progress indicator that spins indeterminately when progress is null and is
 * otherwise filled to the given value.
 */
package jewel

import androidx.compose.foundation.layout.requiredSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun ProgressIndicator(progress: Float? = null, modifier: Modifier = Modifier.Companion) {
    // requiredSize ignores incoming constraints, so the indicator keeps this size even in smaller
    // parents.
    val sizedModifier = modifier.requiredSize(getUnit(2))
    val strokeWidth = getUnit(0.25)
    if (progress == null) {
        CircularProgressIndicator(modifier = sizedModifier, strokeWidth = strokeWidth)
    } else {
        CircularProgressIndicator(progress, sizedModifier, strokeWidth = strokeWidth)
    }
}
