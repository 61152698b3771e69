/*
 * Registers keyboard shortcuts on one window and appends each returned Shortcut to a list shared
 * with whoever built the scope through the internal constructor.
 */
package unnamed

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.nativeKeyCode

import compose.ApplicationWindow
import compose.Shortcut
import compose.navigation.Hotkey

public class ShortcutSubscriptionScope internal constructor(
    private val shortcuts: MutableList<Shortcut>,
    private val window: ApplicationWindow
) {
    /**
     * Wraps the key's native key code in a Hotkey, then takes the same path as the Hotkey
     * overload.
     */
    public fun addShortcut(key: Key, onPreviewEvent: Boolean = true, action: () -> Unit) {
        shortcuts += window.addShortcut(Hotkey(key.nativeKeyCode), onPreviewEvent, action)
    }

    public fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean = true, action: () -> Unit) {
        shortcuts += window.addShortcut(hotkey, onPreviewEvent, action)
    }
}
