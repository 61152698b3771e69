/*
 * Describes a desktop window. It exposes its AWT frame and a numeric handle, lets keyboard
 * shortcuts be added and removed, and holds a map of default key handlers for each key event type.
 */
package compose

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType

import compose.navigation.Hotkey

import java.awt.Frame

interface ApplicationWindow {
    val window: Frame?
    val handle: Long
    fun preventWindowFocusLoss(action: () -> Unit)
    /**
     * The returned Shortcut is the value to pass to removeShortcut later.
     */
    fun addShortcut(
        hotkey: Hotkey,
        onPreviewEvent: Boolean = true,
        action: () -> Unit
    ): Shortcut

    fun removeShortcut(shortcut: Shortcut)

    val defaultKeyAction: MutableMap<KeyEventType, (KeyEvent) -> Boolean>
}
