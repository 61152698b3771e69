/*
 * Links the settings manager's finished-modal-action events to navigation: through
 * ModalActionFinishedHandler, each event makes the navigator go back one screen. Each invocation
 * creates its own subscription with a fresh handler.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import navigation.NavigatorImpl

/**
 * Subscribes to `SettingsManager.onModalActionFinished` and hands each event to
 * a handler bound to the navigator. The returned subscription is the effect's handle.
 */
internal class ToolboxWindowModalActionFinishedEffect(
    private val window: ToolboxWindow,
    private val navigator: NavigatorImpl,
) : (DisposableEffectScope) -> Subscription<Unit> {
    override fun invoke(scope: DisposableEffectScope): Subscription<Unit> =
        window.settingsManager.onModalActionFinished.invoke(ModalActionFinishedHandler(navigator))
}
