/*
 * Returns the title for the installed-tool settings screen: the matching local entry's non-empty
 * custom name, or else its name-and-version text, or an empty string when no entry matches both
 * application id and channel.
 */
package navigation

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal class InstalledToolSettingsTitleName(
    private val containingCollection: List<ApplicationManagerModelLocalEntryModel>,
    private val settings: Screen.InstalledToolSettings
) : () -> String {
    override fun invoke(): String {
        val entry = containingCollection.firstOrNull {
            it.feedItem.applicationType == settings.idAndChannel.applicationId &&
                    it.channelId == settings.idAndChannel.channelId
        } ?: return "" // the tool is gone

        val customName = entry.settings?.customName?.takeIf {
            it.isNotEmpty()
        } ?: entry.feedItem.nameAndVersion
        return customName
    }
}
