/*
 * Sets channelHistory to 2 when checked and 1 otherwise, copying the current settings inside a
 * flow update that retries if another change lands concurrently.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import kotlinx.coroutines.flow.update

class ToolsSettingsToggle(private val settingsManager: SettingsManager) : (Boolean) -> Unit
{
    override operator fun invoke(checked: Boolean)
    {
        settingsManager.settings.update { it.copy(channelHistory = if (checked) 2 else 1) }
    }
}
