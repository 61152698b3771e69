/*
 * Composable entry point whose entire body renders Controls.
 */
package compose.views

import androidx.compose.runtime.Composable

object KitchenSinkBody {
  @Composable
  operator fun invoke() {
    Controls()
  }
}
