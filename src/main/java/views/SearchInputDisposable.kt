package views

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEventType
import compose.ApplicationWindow
import java.awt.event.WindowListener

/**
 * Clean up to execute when the search input's effect is disposed.
 *
 * Removes the key handler and the window listener.
 */
class SearchInputDisposable(
    private val applicationWindow: ApplicationWindow,
    private val windowListenerDelegate: MutableState<WindowListener?>,
) : DisposableEffectResult {

    override fun dispose() {
        applicationWindow.defaultKeyAction.remove(KeyEventType.Unknown)
        applicationWindow.window?.removeWindowListener(windowListenerDelegate.value)
    }
}
