/*
 * Holds an internal object whose composable invoke emits nothing.
 */
package compose.components

import androidx.compose.runtime.Composable

internal object ComposableSingletonsNewKt1 {
  @Composable
  operator fun invoke() {
    
  }
}
