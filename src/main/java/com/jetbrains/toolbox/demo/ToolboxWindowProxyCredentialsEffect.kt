/*
 * Has the same shape as the other window effects in this package: each invocation creates one
 * subscription, typed by the proxy URL string, with a fresh ProxyCredentialsCollector given both
 * the window and the navigator.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import navigation.NavigatorImpl

/**
 * Subscribes to `SettingsManager.onProxyCredentialsRequired`; each reported proxy URL
 * is handled by [ProxyCredentialsCollector].
 */
internal class ToolboxWindowProxyCredentialsEffect(
    private val window: ToolboxWindow,
    private val navigator: NavigatorImpl,
) : (DisposableEffectScope) -> Subscription<String> {
    override fun invoke(scope: DisposableEffectScope): Subscription<String> =
        window.settingsManager.onProxyCredentialsRequired.invoke(ProxyCredentialsCollector(window, navigator))
}
