/*
 * Renders a text field bound to a tool's custom name and saves each edit to that tool's channel
 * settings in a coroutine launched on the application manager.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings
import jewel.Input
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

@Composable
fun RowScope.ConfigurationInput(
    tool: ApplicationManagerModelLocalEntryModel,
    i18n: I18n,
    applicationManager: ApplicationManager
) {
    // A missing settings object or missing name both show as an empty field, so the input never
    // receives null.
    return Input(tool.settings?.customName ?: "", onChange = {
        // Persist the new custom name, creating settings if none exist yet
        applicationManager.launch {
            // Settings are keyed by application type plus channel id; copy keeps the other
            // existing settings and replaces only the name.
            applicationManager.saveChannelSettings(
                tool.feedItem.applicationType,
                tool.channelId,
                tool.settings?.copy(customName = it) ?: ChannelSettings(customName = it)
            )
        }
    }, placeholder = i18n.tr(""))
}
