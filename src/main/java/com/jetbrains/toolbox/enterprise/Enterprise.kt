/*
 * Two managers share the data folder. EnterpriseInvitationManager reads an invitation file once at
 * creation and offers it through candidateUserConfig. EnterpriseConfigManager holds the accepted
 * MachineConfig in a persisted state flow and announces every change through configChanged. Each
 * runs on its own supervisor scope on the default dispatcher, so one failing coroutine does not
 * cancel its siblings. The enterprise account provider is registered whenever a config exists at
 * start or is accepted.
 */
package com.jetbrains.toolbox.enterprise

// Stand-in for the enterprise server: there is no configuration unless the user accepts one that was proposed;
// accepting keeps it in the data folder (enterprise.json, without the trust store) and registers the enterprise account
// provider, also at the next start; leaving the organization clears it. The server's
// invitation is a file that the user places in the data folder, enterprise-invitation.properties: companyName, serverUrl
// and, optionally, certificate (a PEM file for the trust store). It is proposed once, when the window listens.
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.jetbrains.toolbox.Signal
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.manager.PersistentStateFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.io.File
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Properties

/**
 * The trust store is ignored by JSON in both directions, so a config read back from disk always
 * has an empty certificate list.
 */
@JsonIgnoreProperties("httpsTrustStore")
data class MachineConfig(
    val companyName: String,
    val tbeServerUrl: String,
    val companyLogoUrl: String? = null,
    val httpsTrustStore: List<X509Certificate> = emptyList(),
)

data class ToolboxEnterpriseMachineConfigSuggestion(val config: MachineConfig)

data class EnterpriseUserInfo(val fullName: String, val id: String, val email: String?)

data class ToolboxEnterpriseAccount(val userInfo: EnterpriseUserInfo)

class EnterpriseConfigManager(private val accountManager: AccountManager) : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    /**
     * Reads the saved config at construction; a missing or unreadable file yields null, which
     * means no organization.
     */
    private val mutableConfig = PersistentStateFlow.load<MachineConfig?>(StandardPaths.file("enterprise.json")) { null }
    val solidConfig: StateFlow<MachineConfig?> = mutableConfig.asStateFlow()
    val hasAdminLevelConfig: Boolean = false
    val configChanged = Signal<Unit>()

    init {
        // Registers the provider at start only when a config was saved earlier, matching what
        // acceptConfigFromLink does at acceptance time.
        if (mutableConfig.value != null) accountManager.registerEnterpriseProvider()
    }

    suspend fun acceptConfigFromLink(suggestion: ToolboxEnterpriseMachineConfigSuggestion) {
        // The provider is registered first, so it is already in place when the new config is
        // stored and announced.
        accountManager.registerEnterpriseProvider()
        mutableConfig.value = suggestion.config
        configChanged.fire(Unit)
    }

    suspend fun leaveOrganization() {
        // Setting null also writes null to enterprise.json, so the next start finds no config and
        // registers no provider.
        mutableConfig.value = null
        configChanged.fire(Unit)
    }
}

class EnterpriseInvitationManager : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    val invitationReceived = Signal<Unit>()
    val candidateUserConfig = Signal<ToolboxEnterpriseMachineConfigSuggestion>()
    /**
     * Server URLs already proposed, persisted so that an invitation is offered at most once across
     * runs.
     */
    private val proposed = PersistentStateFlow.load(StandardPaths.file("enterprise-invitations.json")) { emptySet<String>() }

    init {
        launch {
            // Without the invitation file the coroutine ends and no suggestion is ever fired.
            val invitation = StandardPaths.file("enterprise-invitation.properties").takeIf { it.isFile } ?: return@launch
            val p = Properties().apply { invitation.reader().use { load(it) } }
            // The certificate property is a path to a PEM file, and every X.509 certificate in it
            // goes into the trust store. Without the property the trust store stays empty, and a
            // missing or unreadable file ends the coroutine with an exception.
            val trustStore = p.getProperty("certificate")?.let { pem ->
                File(pem).inputStream().use { CertificateFactory.getInstance("X.509").generateCertificates(it).filterIsInstance<X509Certificate>() }
            }
            // A missing company name or server URL becomes an empty string instead of failing.
            val config = MachineConfig(p.getProperty("companyName", ""), p.getProperty("serverUrl", ""), httpsTrustStore = trustStore.orEmpty())
            // Invitations are keyed by server URL, so one whose serverUrl was already proposed is
            // skipped even if its other fields changed.
            if (config.tbeServerUrl in proposed.value) return@launch
            // Suspends until the heard flow of candidateUserConfig reports true, so the suggestion
            // is not fired before the window listens.
            candidateUserConfig.heard.first { it }
            // The URL is recorded before firing, so a suggestion the user ignores is still not
            // offered again.
            proposed.update { it + config.tbeServerUrl }
            candidateUserConfig.fire(ToolboxEnterpriseMachineConfigSuggestion(config))
        }
    }
}
