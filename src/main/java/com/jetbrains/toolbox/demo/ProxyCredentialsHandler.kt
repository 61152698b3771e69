package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.SnackbarInfo
import compose.views.settings.Fields
import kotlinx.coroutines.flow.update
import navigation.NavigatorImpl
import navigation.Screen

/**
 * Shows the edit-proxy snackbar; when it reports `true` the proxy is turned off, otherwise
 * the proxy section of the settings screen is opened.
 */
internal class ProxyCredentialsHandler(
    private val window: ToolboxWindow,
    private val proxyUrl: String,
    private val navigator: NavigatorImpl,
) {
    suspend fun run() {
        if (window.snackbarManager.showSnackbar(SnackbarInfo.editProxySettings(proxyUrl)) == true) {
            window.settingsManager.settings.update { it.copy(proxy = it.proxy.copy(enabled = false)) }
        } else {
            navigator.navigate(Screen.Settings(Fields.Proxy))
        }
    }
}
