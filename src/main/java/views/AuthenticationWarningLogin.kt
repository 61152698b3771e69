/*
 * Suspending callable that starts a login through the given account provider.
 */
package views

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider

internal class AuthenticationWarningLogin(
  private val jba: JetBrainsAccountProvider,
) {
  public suspend operator fun invoke() {
    jba.login()
  }
}
