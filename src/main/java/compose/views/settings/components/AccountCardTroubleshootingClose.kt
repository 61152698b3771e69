/*
 * Closes troubleshooting by clearing the shared flag that AccountCardAuthenticatingContent sets to
 * true.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

class AccountCardTroubleshootingClose(
  private val troubleshootingState: MutableState<Boolean>
)
{
  operator fun invoke()
  {
    troubleshootingState.value = false
  }
}
