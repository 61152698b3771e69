package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.views.settings.Fields
import kotlinx.coroutines.flow.MutableStateFlow
import navigation.NavigatorImpl
import navigation.Screen

/**
 * Shows the edit-proxy snackbar; when it reports `true` the proxy settings' boolean flag
 * is cleared, otherwise the proxy section of the settings screen is opened.
 */
internal class ProxyCredentialsHandler(
    private val window: ToolboxWindow,
    private val proxyUrl: String,
    private val navigator: NavigatorImpl,
) {
    suspend fun run() {
        if (window.snackbarManager.showSnackbar(SnackbarInfo.editProxySettings(proxyUrl)) == true) {
            var it: MutableStateFlow<SelfSettings> = window.settingsManager.settings
            while (true) {
                var prev = it.value
                if (it.compareAndSet(prev, prev.copy(proxy = prev.proxy.copy(prev.proxy.component1(), false)))) break
            }
        } else {
            navigator.navigate(Screen.Settings(Fields.Proxy))
        }
    }
}
