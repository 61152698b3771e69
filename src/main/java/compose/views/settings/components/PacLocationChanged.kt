/*
 * Writes the new PAC location into the proxy settings, retrying compareAndSet until no other
 * writer has changed the settings in between, so concurrent updates to other fields are not lost.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

internal class PacLocationChanged(private val settingsManager: SettingsManager) :
    Function1<String, Unit> {
    public override fun invoke(configurationUrl: String) {
        val settings = settingsManager.settings
        do {
            val selfSettings = settings.value
        } while (!settings.compareAndSet(
                selfSettings,
                selfSettings.copy(
                    proxy = selfSettings.proxy.copy(
                        pacLocation = configurationUrl
                    )
                )
            ))
    }
}
