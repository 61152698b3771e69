/*
 * Wraps the provider's cancelLogin as a plain no-argument callback.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider

internal class CancelLoginAction(
    val jba: JetBrainsAccountProvider
) : () -> Unit {
    override fun invoke() {
        jba.cancelLogin()
    }

}
