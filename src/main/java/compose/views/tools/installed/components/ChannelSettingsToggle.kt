/*
 * Serves as a checkbox callback that saves whether this tool's channel requires confirmation,
 * doing the save in a coroutine launched on the application manager.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings
import kotlinx.coroutines.launch

class ChannelSettingsToggle(
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel
) : (Boolean) -> Unit {

    override fun invoke(isChecked: Boolean) {
        applicationManager.launch {
            // Other fields of existing settings are kept and only requiresConfirmation changes. If
            // the tool has no settings yet, new ChannelSettings are built.
            applicationManager.saveChannelSettings(
                tool.feedItem.applicationType,
                tool.channelId,
                tool.settings?.copy(requiresConfirmation = isChecked) ?: ChannelSettings(requiresConfirmation = isChecked)
            )
        }
    }
}
