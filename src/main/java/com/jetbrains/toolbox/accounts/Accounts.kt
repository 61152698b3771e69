/*
 * Models account providers whose sign-in cannot finish. Every provider shares StandInProvider's
 * auth state, and login() passes through OPENED_BROWSER straight back to IDLE. Account lists and
 * primary accounts are flows that nothing in these classes ever writes. AccountManager owns the
 * provider list as a state flow that starts with one JetBrainsAccountProvider, and registration
 * appends to it. Each provider and the manager runs its own supervisor scope on the default
 * dispatcher.
 */
package com.jetbrains.toolbox.accounts

// Stand-in for the sign-in services (the vendor account, the enterprise server, the code-hosting service): they are not
// rebuilt here, so no account ever signs in. A login ends with no account, a pasted token is refused.
import com.jetbrains.toolbox.Signal
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseAccount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

enum class AuthState { IDLE, OPENED_BROWSER }

interface AccountProvider {
    val id: String
}

data class JetBrainsUserInfo(val id: String, val email: String, val fullName: String)

data class JetBrainsAccount(val id: String, val active: Boolean, val userInfo: JetBrainsUserInfo)

data class SpaceUserInfo(val fullName: String, val username: String, val instanceUrl: String) {
    /**
     * Falls back to the raw text when the address has no host. For example, "example" gives null
     * from host and is returned as it is, while a malformed address throws URISyntaxException.
     */
    fun domainName(): String = java.net.URI(instanceUrl).host ?: instanceUrl
}

data class SpaceAccount(val userInfo: SpaceUserInfo)

open class StandInProvider(override val id: String) : AccountProvider, CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    private val mutableAuthState = MutableStateFlow(AuthState.IDLE)
    val authState: StateFlow<AuthState> = mutableAuthState.asStateFlow()

    // The sign-in page cannot be reached: the login ends, signed out.
    suspend fun login() {
        // The two states are set back to back with no suspension between them, so a collector of
        // authState may see only IDLE.
        mutableAuthState.value = AuthState.OPENED_BROWSER
        mutableAuthState.value = AuthState.IDLE
    }

    fun cancelLogin() {
        mutableAuthState.value = AuthState.IDLE
    }
}

class JetBrainsAccountProvider : StandInProvider("jba") {
    /**
     * A MutableStateFlow exposed only as StateFlow; nothing here writes it, so it stays empty.
     */
    val accounts: StateFlow<List<JetBrainsAccount>> = MutableStateFlow(emptyList())
    val primaryAccount: StateFlow<JetBrainsAccount?> = MutableStateFlow(null)

    suspend fun logout(account: JetBrainsAccount) {}

    suspend fun switchAccount(account: JetBrainsAccount) {}

    suspend fun getManualAuthUrl(): String? = null

    suspend fun tryHandleIDEToken(token: String): Boolean = false
}

class SpaceAccountProvider(id: String) : StandInProvider(id) {
    val accounts: StateFlow<List<SpaceAccount>> = MutableStateFlow(emptyList())

    suspend fun logout(account: SpaceAccount) {}
}

class ToolboxEnterpriseAccountProvider : StandInProvider("enterprise") {
    val primaryAccount: StateFlow<ToolboxEnterpriseAccount?> = MutableStateFlow(null)

    suspend fun logout(account: ToolboxEnterpriseAccount) {}
}

// The account providers: exactly one vendor-account provider, and code-hosting providers as they are registered.
class AccountManager : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    /**
     * Created with exactly one JetBrainsAccountProvider; other providers join only through the
     * register calls.
     */
    private val mutableProviders = MutableStateFlow<List<AccountProvider>>(listOf(JetBrainsAccountProvider()))
    val providers: StateFlow<List<AccountProvider>> = mutableProviders.asStateFlow()

    val accountChanged = Signal<Unit>()

    // A code-hosting provider under the id that its look-up uses
    fun registerSpaceProvider(id: String): SpaceAccountProvider =
        SpaceAccountProvider(id).also { provider -> mutableProviders.update { it + provider } }

    /**
     * Removes by equality. The providers are not data classes, so this is identity, and only the
     * registered instance itself is removed.
     */
    suspend fun unregisterProvider(provider: AccountProvider) = mutableProviders.update { it - provider }

    // Once an enterprise configuration is accepted
    fun registerEnterpriseProvider() = mutableProviders.update { providers ->
        providers.filterNot { it is ToolboxEnterpriseAccountProvider } + ToolboxEnterpriseAccountProvider()
    }

}
