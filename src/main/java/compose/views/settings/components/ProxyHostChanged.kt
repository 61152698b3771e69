/*
 * Saves a newly typed proxy hostname into the shared settings flow and can be passed straight to
 * an input as its change callback.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

internal class ProxyHostChanged(
    private val settingsManager: SettingsManager,
) : (String) -> Unit {
    override fun invoke(hostname: String) {
        // update reapplies the copy if the flow changes concurrently, so no edit is lost, and only
        // host changes while the other proxy fields are kept.
        settingsManager.settings.update {
            it.copy(
                proxy =
                    it.proxy.copy(
                        host = hostname,
                    ),
            )
        }
    }
}
