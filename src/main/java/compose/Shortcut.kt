/*
 * Binds an action to a hotkey and prints as that hotkey.
 */
package compose

import compose.navigation.Hotkey

class Shortcut(
    val hotkey: Hotkey,
    val isOnPreviewEvent: Boolean,
    val action: () -> Unit
) {
    override fun toString(): String = hotkey.toString()
}
