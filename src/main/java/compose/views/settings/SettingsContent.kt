package compose.views.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.SpaceAccountProvider
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSection
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseAccount
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.views.settings.components.AccountCard
import compose.views.settings.components.AppearanceBehaviorSection
import compose.views.settings.components.EnterpriseAccountCard
import compose.views.settings.components.InternalSection
import compose.views.settings.components.ProxySection
import compose.views.settings.components.SpaceAccountCard
import compose.views.settings.components.ToolsSection

import kotlinx.coroutines.launch

import org.tinylog.kotlin.Logger

// Strings are stored encoded and decoded when the file is loaded.
private val providerLogStrings: Array<String?> = unpackProviderLogStrings("")

@Composable
internal fun AccountContent(
    accountManager: AccountManager,
    updates: UpdateInfo,
    toolsExpanded: MutableState<Boolean>,
    toolsExpandCondition: Boolean,
    proxyExpanded: MutableState<Boolean>,
    proxyExpandCondition: Boolean,
    statisticsManager: StatisticsManager
) {
    AccountCard()
    val accountProviders by accountManager.providers.collectAsState()
    accountProviders.filterIsInstance<SpaceAccountProvider>().forEach { spaceAccountProvider ->
        LaunchedEffect(spaceAccountProvider) {
            Logger.info("${providerLogStrings[1]}$spaceAccountProvider")
        }
        val spaceAccounts = spaceAccountProvider.accounts.collectAsState().value
        spaceAccounts.firstOrNull()?.let { spaceAccount ->
            AccountDelimiter()
            SpaceAccountCard(spaceAccount) {
                spaceAccountProvider.launch {
                    spaceAccountProvider.logout(spaceAccount)
                }
            }
        }
    }
    val enterpriseAccountProvider = accountProviders.filterIsInstance<ToolboxEnterpriseAccountProvider>().firstOrNull()
    if (enterpriseAccountProvider != null) {
        val enterpriseAccount: ToolboxEnterpriseAccount? = enterpriseAccountProvider.primaryAccount.collectAsState().value
        if (enterpriseAccount != null) {
            AccountDelimiter()
            EnterpriseAccountCard(enterpriseAccount)
        }
    }
    AccountDelimiter()
    AppearanceBehaviorSection(updates)
    ToolsSection(toolsExpanded.value, toolsExpandCondition) {
        if (!toolsExpanded.value) {
            statisticsManager.event(Counters.UI.SelfSettings, (EventAction.ExpandSection + EventGenerator.Mouse) + EventSection.Tools)
        }
        toolsExpanded.value = !toolsExpanded.value
    }
    ProxySection(proxyExpanded.value, {
            if (!proxyExpanded.value) {
                statisticsManager.event(
                    Counters.UI.SelfSettings,
                    (EventAction.ExpandSection + EventGenerator.Mouse) + EventSection.Proxy
                )
            }
            proxyExpanded.value = !proxyExpanded.value
        }, proxyExpandCondition)
    val LocalSettingsManager: SettingsManager = LocalSettingsManager.current
    val settings: SelfSettings by LocalSettingsManager.settings.collectAsState()
    if (settings.internal.enabled) {
        InternalSection()
    }
}

// Splits the packed string into length-prefixed chunks and decodes each one.
private fun unpackProviderLogStrings(packed: String): Array<String?> {
    val strings = arrayOfNulls<String>(2)
    var count = 0
    val length = packed.length
    var chunkLength = '/'.code
    var offset = -1
    strings.fill("")
    while (packed.isNotEmpty()) {
        offset++
        strings[count++] = decodeProviderLogString(27, decodeProviderLogChars(packed.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) {
            break
        }
        chunkLength = packed[offset].code
    }
    return strings
}

private fun decodeProviderLogChars(encoded: String): CharArray {
    val chars = encoded.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x65).toChar()
    }
    return chars
}

private fun decodeProviderLogString(seed: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val key = when (index % 7) {
            0 -> 24
            1 -> 107
            2 -> 83
            3 -> 42
            4 -> 106
            5 -> 103
            else -> 101
        }
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}
