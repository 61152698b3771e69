package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.snapshotFlow
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.withContext
import navigation.NavigatorImpl
import navigation.Screen

// Opens the install proposal screen for each feed item offered by the feed manager, once the main screen shows
// (so that a proposal neither covers the end-user agreement nor is replaced by the start screen), on the UI thread.
internal class ToolboxWindowProposeInstallEffect(
    private val toolboxWindow: ToolboxWindow,
    private val navigator: NavigatorImpl
) : ((DisposableEffectScope) -> Subscription<RemoteFeedItem>) {
    override fun invoke(scope: DisposableEffectScope): Subscription<RemoteFeedItem> {
        return toolboxWindow.feedjetManager.proposeInstallItem { item ->
            snapshotFlow { navigator.current.value }.first { it == Screen.Main }
            withContext(Dispatchers.Swing) { navigator.navigate(Screen.ProposeInstall(item)) }
        }
    }
}
