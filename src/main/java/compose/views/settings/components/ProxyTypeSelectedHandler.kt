/*
 * Callback that stores the chosen proxy type in the shared settings, copying the proxy record so
 * its other fields keep their values.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ProxyType

import kotlinx.coroutines.flow.update

class ProxyTypeSelectedHandler(private val settingsManager: SettingsManager) :
    (ProxyType) -> Unit {
    override fun invoke(proxyType: ProxyType) {
        // update reapplies the lambda under concurrent writes, so the copy must stay free of side
        // effects.
        settingsManager.settings.update {
            it.copy(
                proxy = it.proxy.copy(
                    proxyType
                )
            )

        }
    }

}
