/*
 * A hotkey action with two cases. On the main screen it hands a synthetic deactivation event for
 * the window to the owner's focus listener, as if focus were lost. On any other screen it goes
 * back one screen, recorded as a hotkey.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.analytics.EventGenerator
import compose.navigation.Navigator
import java.awt.event.WindowEvent
import navigation.Screen

internal class NavigateBackOrHideAction(
    private val navigator: Navigator,
    private val owner: ToolboxWindow,
    private val window: ToolboxWindow.ComposeApplicationWindow,
) : () -> Unit {

    override operator fun invoke() {
        if (navigator.current.value == Screen.Main) {
            // When no focus listener is installed, the main-screen case does nothing.
            val listener = owner.focusListener ?: return
            listener.windowLostFocus(WindowEvent(window.window, WindowEvent.WINDOW_DEACTIVATED))
        } else {
            navigator.back(EventGenerator.Hotkey)
        }
    }
}
