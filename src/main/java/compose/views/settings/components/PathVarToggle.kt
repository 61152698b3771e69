/*
 * Uses the flow's update, so the change applies atomically to the latest settings and only the
 * tools part is replaced.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlin.jvm.functions.Function1
import kotlinx.coroutines.flow.update

/**
 * Stores the toggled flag in the tools settings.
 */
internal class PathVarToggle(
    private val settingsManager: SettingsManager,
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        settingsManager.settings.update {
            it.copy(tools = it.tools.copy(pathVar = enabled))
        }
    }
}
