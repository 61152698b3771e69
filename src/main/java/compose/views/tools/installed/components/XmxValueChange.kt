/*
 * Serves as a text-field callback for the heap size. It parses the input, records in shared state
 * whether it is valid, and applies a changed settings model only for valid values.
 */
package compose.views.tools.installed.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.IntelliJModel
import kotlinx.coroutines.launch

class XmxValueChange(
    private val intellijSettings: IntelliJModel,
    private val applicationManager: ApplicationManager,
    private val isValidXmxState: MutableState<Boolean>,
    private val tool: ApplicationManagerModelLocalEntryModel
) : (String) -> Unit {

    override fun invoke(newXmx: String) {
        val xmx = newXmx.toLongOrNull()
        // Blank or non-numeric text, or a number below the normalized default, counts as invalid.
        // For example, if normalizeXmx gives 2048, then 1024 fails and 4096 passes.
        isValidXmxState.value = xmx != null && xmx >= normalizeXmx(intellijSettings.defaultXmx)
        if (isValidXmxState.value)
            applicationManager.launch {
                // The parsed Long is turned back into text, so input such as 0042 is passed on as
                // 42.
                applicationManager.applySettingsModel(
                    tool.feedItem.applicationType,
                    tool.channelId,
                    tool.settingsModel.copy(intellijSettings.copy("$xmx"))
                )
            }
    }
}
