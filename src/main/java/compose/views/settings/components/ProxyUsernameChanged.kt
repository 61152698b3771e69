/*
 * Writes the edited proxy username into the shared settings flow and serves as an input's change
 * callback.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

internal class ProxyUsernameChanged(
    private val settingsManager: SettingsManager,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // update keeps retrying the copy until it applies to the latest settings, and the password
        // and other proxy fields stay as they are.
        settingsManager.settings.update {
            it.copy(
                proxy =
                    it.proxy.copy(
                        auth = it.proxy.auth.copy(username = value),
                    ),
            )
        }
    }
}
