/*
 * Boolean callback that sets the ui noColorfulIcons flag by atomically swapping in an updated
 * settings copy.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

internal class UiSettingToggle(private val settingsManager: SettingsManager) : (Boolean) -> Unit {
  override fun invoke(toggle: Boolean) {
    settingsManager.settings.update {
      it.copy(ui = it.ui.copy(noColorfulIcons = toggle))
    }
  }
}
