package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.snapshotFlow
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import kotlinx.coroutines.flow.first
import navigation.NavigatorImpl
import navigation.Screen

// Opens the install proposal screen for each feed item offered by the feed manager, once the main screen shows
// (so that a proposal neither covers the end-user agreement nor is replaced by the start screen).
internal class ToolboxWindowProposeInstallEffect(
    private val toolboxWindow: ToolboxWindow,
    private val navigator: NavigatorImpl
) : ((DisposableEffectScope) -> Subscription<RemoteFeedItem>) {
    override fun invoke(scope: DisposableEffectScope): Subscription<RemoteFeedItem> {
        return toolboxWindow.feedjetManager.proposeInstallItem { item ->
            snapshotFlow { navigator.current.value }.first { it == Screen.Main }
            navigator.navigate(Screen.ProposeInstall(item))
        }
    }
}
