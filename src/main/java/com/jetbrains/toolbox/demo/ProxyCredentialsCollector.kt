/*
 * Turns each reported proxy URL into a coroutine on the window that runs the proxy credentials
 * snackbar flow.
 */
package com.jetbrains.toolbox.demo

import kotlinx.coroutines.launch
import navigation.NavigatorImpl

internal class ProxyCredentialsCollector(
    private val window: ToolboxWindow,
    private val navigator: NavigatorImpl,
) : suspend (String) -> Unit {
    override suspend fun invoke(proxyUrl: String) {
        // Because this launches rather than awaits, invoke returns before the snackbar is
        // answered.
        window.launch { ProxyCredentialsHandler(window, proxyUrl, navigator).run() }
    }
}
