package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

internal class `ProxySectionKt$ProxySection$1$1$4$4$1$1`(private val settingsManager: SettingsManager) :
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
