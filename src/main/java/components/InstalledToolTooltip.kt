/*
 * Shows an installed tool's tooltip text: a selected tool gets a hotkey tooltip tied to
 * updateSelectedTool, and any other tool a plain text tooltip.
 */
package components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import compose.jewel.HotkeyTooltip
import compose.jewel.TextTooltip
import compose.navigation.updateSelectedTool
import kotlin.jvm.internal.Lambda

class InstalledToolTooltip(private val selected: Boolean, private val tooltip: String) {
    @Composable
    operator fun invoke() {
        if (selected) {
            HotkeyTooltip(tooltip, updateSelectedTool)
        } else {
            TextTooltip(tooltip)
        }
    }
}
