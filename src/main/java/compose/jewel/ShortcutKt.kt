/*
 * Registers a hotkey and each of its aliases to run an action for as long as the calling
 * composable stays subscribed, and wraps content in a tooltip that shows the hotkey.
 */
package compose.jewel

import androidx.compose.foundation.BoxWithTooltip
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import compose.navigation.Hotkey
import unnamed.DisposableShortcutSubscription

@Composable
fun HotkeyEffect(hotkey: Hotkey, action: () -> Unit) {
    // Reading the action through updated state means the shortcut lambdas run the action from the
    // latest recomposition, even if the subscription block does not run again.
    val latestAction by rememberUpdatedState(action)
    DisposableShortcutSubscription(hotkey) {
        addShortcut(hotkey, true) { latestAction() }
        hotkey.aliases.forEach { hk ->
            addShortcut(hk, true) { latestAction() }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BoxWithHotkey(hotkey: Hotkey, tooltip: String, action: () -> Unit, block: @Composable () -> Unit) {
    HotkeyEffect(hotkey, action)
    BoxWithTooltip({ HotkeyTooltip(tooltip, hotkey) }, content = block)
}
