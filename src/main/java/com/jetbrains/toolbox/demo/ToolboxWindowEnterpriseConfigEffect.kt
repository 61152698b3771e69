/*
 * Turns enterprise machine-config suggestions into a screen change: invoking registers a callback
 * with the invite manager, which for each suggestion waits for the main screen, then navigates.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.snapshotFlow
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.withContext
import navigation.NavigatorImpl
import navigation.Screen

// Opens the enterprise config proposal screen for each suggested machine config, once the main screen shows, on the UI thread.
internal class ToolboxWindowEnterpriseConfigEffect(
    private val toolboxWindow: ToolboxWindow,
    private val navigator: NavigatorImpl
) : ((DisposableEffectScope) -> Subscription<ToolboxEnterpriseMachineConfigSuggestion>) {
    override fun invoke(scope: DisposableEffectScope): Subscription<ToolboxEnterpriseMachineConfigSuggestion> {
        // The Subscription is returned unchanged, so the caller controls when the callback stops;
        // scope goes unused.
        return toolboxWindow.enterpriseInviteManager.candidateUserConfig { suggestion ->
            snapshotFlow { navigator.current.value }.first { it == Screen.Main }
            // Runs after Screen.Main is current; if it already is, first returns immediately.
            withContext(Dispatchers.Swing) { navigator.navigate(Screen.ProposeEnterpriseConfig(suggestion)) }
        }
    }
}
