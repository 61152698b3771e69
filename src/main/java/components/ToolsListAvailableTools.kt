/*
 * Renders each remote entry model as an AvailableTool inside a collapsible column, keeping list
 * order, through an invoke extension on CollapsibleColumnScope.
 */
package components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import compose.components.layout.CollapsibleColumnScope

internal class ToolsListAvailableTools(
    private val availableTools: List<ApplicationManagerModelRemoteEntryModel>,
) {
    @Composable
    operator fun CollapsibleColumnScope.invoke() {
        availableTools.forEach { entry ->
            AvailableTool(entry)
        }
    }
}
