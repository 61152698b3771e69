package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import navigation.NavigatorImpl
import navigation.Screen

// Opens the enterprise config proposal screen for each suggested machine config.
internal class ToolboxWindowEnterpriseConfigEffect(
    private val toolboxWindow: ToolboxWindow,
    private val navigator: NavigatorImpl
) : ((DisposableEffectScope) -> Subscription<ToolboxEnterpriseMachineConfigSuggestion>) {
    override fun invoke(scope: DisposableEffectScope): Subscription<ToolboxEnterpriseMachineConfigSuggestion> {
        return toolboxWindow.enterpriseInviteManager.candidateUserConfig { suggestion ->
            navigator.navigate(Screen.ProposeEnterpriseConfig(suggestion))
        }
    }
}
