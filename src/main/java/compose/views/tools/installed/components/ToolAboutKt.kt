/*
 * Composes a tool's about section: its card, a delimiter, then the feed item's links, with an
 * other-versions link keyed by application type and name as their content.
 */
package compose.views.tools.installed.components

import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

import components.layout.ViewDelimiter

import compose.components.OtherVersionsLink
import compose.components.ToolLinks

@Composable
fun ToolAbout(
    tool: ApplicationManagerModelLocalEntryModel
) {
    ToolCard(
        tool
    )
    ViewDelimiter()
    ToolLinks(tool.feedItem) {
        OtherVersionsLink(tool.feedItem.applicationType, tool.feedItem.name)
    }
}
