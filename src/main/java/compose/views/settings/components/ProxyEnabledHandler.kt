/*
 * Boolean callback that writes the enabled flag for one fixed proxy type into the shared settings
 * state.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ProxyType

import kotlinx.coroutines.flow.update

class ProxyEnabledHandler(
    private val settingsManager: SettingsManager,
    private val proxyType: ProxyType
) : (Boolean) -> Unit {
    override fun invoke(proxyEnabled: Boolean) {
        // update reapplies the lambda if another writer changes settings at the same moment, so
        // the copy must stay free of side effects.
        settingsManager.settings.update {
            it.copy(
                proxy = it.proxy.copy(
                    proxyType, proxyEnabled
                )
            )
        }
    }

}
