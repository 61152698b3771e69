/*
 * Suspend wrapper around the provider's manual sign-in address lookup; a null result is passed
 * through unchanged.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider

class ManualAuthUrlFetcher(private val jba: JetBrainsAccountProvider) {

    suspend fun fetch(): String? = jba.getManualAuthUrl()
}
