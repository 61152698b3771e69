package compose.jewel

import androidx.compose.foundation.BoxWithTooltip
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.runtime.Composable
import compose.navigation.Hotkey
import unnamed.DisposableShortcutSubscription

@Composable
fun HotkeyEffect(hotkey: Hotkey, action: () -> Unit) {
    DisposableShortcutSubscription(hotkey) {
        addShortcut(hotkey, true, action)
        hotkey.aliases.forEach { hk ->
            addShortcut(hk, true, action)
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BoxWithHotkey(hotkey: Hotkey, tooltip: String, action: () -> Unit, block: @Composable () -> Unit) {
    HotkeyEffect(hotkey, action)
    BoxWithTooltip({ HotkeyTooltip(tooltip, hotkey) }, content = block)
}
