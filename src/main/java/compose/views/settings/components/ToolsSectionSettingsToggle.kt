/*
 * Toggle callback that atomically swaps the settings value for a copy whose tools part is rebuilt
 * with enabled as its first copy argument.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

internal class ToolsSectionSettingsToggle(
    private val settingsManager: SettingsManager,
) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        settingsManager.settings.update { it.copy(tools = it.tools.copy(enabled)) }
    }
}
