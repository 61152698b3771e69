package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import navigation.NavigatorImpl
import navigation.Screen

// Opens the install proposal screen for each feed item offered by the feed manager.
internal class ToolboxWindowProposeInstallEffect(
    private val toolboxWindow: ToolboxWindow,
    private val navigator: NavigatorImpl
) : ((DisposableEffectScope) -> Subscription<RemoteFeedItem>) {
    override fun invoke(scope: DisposableEffectScope): Subscription<RemoteFeedItem> {
        return toolboxWindow.feedjetManager.proposeInstallItem { item ->
            navigator.navigate(Screen.ProposeInstall(item))
        }
    }
}
