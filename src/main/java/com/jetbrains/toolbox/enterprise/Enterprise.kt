package com.jetbrains.toolbox.enterprise

// Stand-in for the enterprise server: there is no configuration unless the user accepts one that was proposed;
// accepting keeps it, leaving the organization clears it.
import com.jetbrains.toolbox.Signal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.security.cert.X509Certificate

data class MachineConfig(
    val companyName: String,
    val tbeServerUrl: String,
    val companyLogoUrl: String? = null,
    val httpsTrustStore: List<X509Certificate> = emptyList(),
)

data class ToolboxEnterpriseMachineConfigSuggestion(val config: MachineConfig)

data class EnterpriseUserInfo(val fullName: String, val id: String, val email: String?)

data class ToolboxEnterpriseAccount(val userInfo: EnterpriseUserInfo)

class EnterpriseConfigManager : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    private val mutableConfig = MutableStateFlow<MachineConfig?>(null)
    val solidConfig: StateFlow<MachineConfig?> = mutableConfig.asStateFlow()
    val hasAdminLevelConfig: Boolean = false
    val configChanged = Signal<Unit>()

    suspend fun acceptConfigFromLink(suggestion: ToolboxEnterpriseMachineConfigSuggestion) {
        mutableConfig.value = suggestion.config
        configChanged.fire(Unit)
    }

    suspend fun leaveOrganization() {
        mutableConfig.value = null
        configChanged.fire(Unit)
    }
}

class EnterpriseInvitationManager {
    val invitationReceived = Signal<Unit>()
    val candidateUserConfig = Signal<ToolboxEnterpriseMachineConfigSuggestion>()
}
