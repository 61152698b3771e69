/*
 * Holds two composable lambdas, each showing ExternalIconContent, created once as object fields.
 */
package compose.jewel

import androidx.compose.runtime.Composable

// Composable lambdas kept as singletons.
internal object ComposableSingletons {
  internal val lambda_1: @Composable () -> Unit = {
      ExternalIconContent()
  }
  internal val lambda_2: @Composable () -> Unit = {
      ExternalIconContent()
  }
}
