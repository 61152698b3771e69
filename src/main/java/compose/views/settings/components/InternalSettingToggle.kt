/*
 * Two Boolean callbacks, each writing one internal settings flag: noNivaTabs here and enabled
 * below. Both rely on update, which reruns its copy lambda until the compare-and-set succeeds, so
 * concurrent writes are not lost.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

internal class InternalSettingToggle(private val settingsManager: SettingsManager): (Boolean) -> Unit {
  override fun invoke(toggle: Boolean) {
    settingsManager.settings.update {
      it.copy(internal = it.internal.copy(noNivaTabs = toggle))
    }
  }
}

internal class InternalSettingsEnabledToggle(private val settingsManager: SettingsManager) : (Boolean) -> Unit {

    // Atomically replaces the settings with a copy carrying the new internal flag
    override fun invoke(value: Boolean) = settingsManager.settings.update { self ->
        self.copy(internal = self.internal.copy(enabled = value))
    }
}
