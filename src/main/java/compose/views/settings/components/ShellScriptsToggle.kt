/*
 * Uses the flow's update, so the flag is applied atomically to the latest settings and only
 * shellScripts.enabled changes.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlin.jvm.functions.Function1
import kotlinx.coroutines.flow.update

/**
 * Enables or disables shell scripts in the settings.
 */
internal class ShellScriptsToggle(
    private val settingsManager: SettingsManager,
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        settingsManager.settings.update {
            it.copy(shellScripts = it.shellScripts.copy(enabled = enabled))
        }
    }
}
