/*
 * Puts the given tool model's ConfigurationSection into a Column, its only child.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

// The Settings tab of an installed tool: its configuration.
@Composable
fun ToolSettings(model: ApplicationManagerModelLocalEntryModel) {
    Column {
        ConfigurationSection(model)
    }
}
