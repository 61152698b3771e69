package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

internal class InternalSettingsEnabledToggle(private val settingsManager: SettingsManager) : (Boolean) -> Unit {

    // Atomically replaces the settings with a copy carrying the new internal flag
    override fun invoke(value: Boolean) = settingsManager.settings.update { self ->
        self.copy(internal = self.internal.copy(enabled = value))
    }
}
