/*
 * Shows the tool's display path as row text, with its minimum height set to COPY_BUTTON_SIZE, the
 * same constant the copy button's size uses.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import components.COPY_BUTTON_SIZE

internal class PathTextContent(
    private val tool: ApplicationManagerModelLocalEntryModel
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(text = tool.displayPath, modifier = Modifier.heightIn(min = COPY_BUTTON_SIZE))
    }
}
