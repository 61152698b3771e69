/*
 * Maps each modal-action progress string from the settings manager to a ModalAction screen.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import navigation.NavigatorImpl
import navigation.Screen

// Opens the modal action screen whenever a modal action reports progress.
internal class ToolboxWindowModalActionEffect(
    private val toolboxWindow: ToolboxWindow,
    private val navigator: NavigatorImpl
) : ((DisposableEffectScope) -> Subscription<String>) {
    override fun invoke(scope: DisposableEffectScope): Subscription<String> {
        // Navigates directly in the callback, without a thread switch or waiting for the main
        // screen.
        return toolboxWindow.settingsManager.onModalActionProgress { s -> navigator.navigate(Screen.ModalAction(s)) }
    }
}
