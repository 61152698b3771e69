/*
 * Stores the typed proxy port through a compareAndSet retry loop. Text that is not an integer,
 * such as an empty field or "80a", is stored as port 0.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

internal class ProxyPortChanged(private val settingsManager: SettingsManager) :
    Function1<String, Unit> {
    public override fun invoke(port: String) {
        val settings = settingsManager.settings
        do {
            val selfSettings = settings.value
            val proxy = selfSettings.proxy
            val parsedPort = port.toIntOrNull()
        } while (!settings.compareAndSet(
                selfSettings,
                selfSettings.copy(
                    proxy = proxy.copy(
                        port = parsedPort ?: 0
                    )
                )
            ))
    }
}
