/*
 * Keeps a remembered proxy password and the stored settings in step whenever the password input
 * changes, updating the local state first and the settings flow second.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

internal class ProxyPasswordChanged(
    private val settingsManager: SettingsManager,
    private val savedPasswordDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Keep the remembered password in sync before persisting it
        savedPasswordDelegate.value = value
        settingsManager.settings.update {
            it.copy(
                proxy =
                    it.proxy.copy(
                        auth = it.proxy.auth.copy(password = value),
                    ),
            )
        }
    }
}
