/*
 * Turns a click into an uninstall request by copying the entry's name, application type and
 * channel id into a ToolUninstallInfo and passing it to onUninstalling.
 */
package components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

import compose.components.ToolUninstallInfo

internal class UninstallClickHandler(
        private val onUninstalling: (ToolUninstallInfo) -> Unit,
        private val entry: ApplicationManagerModelLocalEntryModel
) : () -> Unit  {
    override fun invoke() {
        // A new ToolUninstallInfo is built on every call, using the entry's current feedItem
        // values.
        return onUninstalling(
                ToolUninstallInfo(
                        name = entry.feedItem.name,
                        applicationType = entry.feedItem.applicationType,
                        channelId = entry.channelId
                )
        )
    }
}
