package compose.views

import androidx.compose.runtime.Composable

object KitchenSinkLambda1 {
  @Composable
  operator fun invoke() {
    Controls()
  }
}
