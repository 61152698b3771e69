/*
 * Lets callers render NewIndicator by invoking this object like a composable function.
 */
package components

import androidx.compose.runtime.Composable
import compose.components.NewIndicator

internal object NewIndicatorContent {
    @Composable
    operator fun invoke() = NewIndicator()
}
