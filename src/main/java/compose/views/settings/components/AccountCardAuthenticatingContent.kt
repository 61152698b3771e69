/*
 * Renders the authenticating account card and hands AuthenticatingCard a callback that sets the
 * shared troubleshooting flag to true.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class AccountCardAuthenticatingContent(
  private val troubleshootingState: MutableState<Boolean>
)
{
  @Composable
  operator fun invoke(scope: AnimatedVisibilityScope)
  {
    // The lambda is remembered per state object, so recompositions reuse it until a different
    // MutableState is passed.
    AuthenticatingCard(remember(troubleshootingState) { { troubleshootingState.value = true } })
  }
}
