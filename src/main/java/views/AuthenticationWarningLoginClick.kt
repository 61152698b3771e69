/*
 * Click handler that collapses the shared expanded flag first, then launches the login in a
 * coroutine started from the account provider.
 */
package views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import kotlinx.coroutines.launch

internal class AuthenticationWarningLoginClick(
  private val jba: JetBrainsAccountProvider,
  private val expandedState: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    expandedState.value = false
    jba.launch {
      AuthenticationWarningLogin(jba)()
    }
  }
}
