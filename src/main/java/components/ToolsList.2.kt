package components

import compose.components.decorations.SecondaryText
import com.jetbrains.toolbox.demo.LocalI18n

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ToolOpenItem
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.i18n.i18n
import compose.components.DEFAULT_TAB_HEIGHT
import compose.components.decorations.rememberResettableState
import jewel.unit

private val encodedStrings = toolsListStrings

// Centered message shown when there are no tools to list.
@Composable
internal fun NoToolsMessage() {
    val i18n = LocalI18n.current
    // The bottom padding of one tab height centers the message in the space above that strip.
    Column(
        Modifier.fillMaxSize()
            .padding(bottom = DEFAULT_TAB_HEIGHT),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally) {
        Text(i18n.tr(encodedStrings[0]),style = MaterialTheme.typography.subtitle1)
    }
}

// Tool entry that shows an "opening" status for a few seconds after it is launched.
@Composable
fun ChildTool(openItem: ToolOpenItem, onLaunch: () -> Unit) {
    // Starts false, and clicking sets it true; the 3000L passed to rememberResettableState is what
    // ends the opening status after launch.
    var openingState: Boolean by rememberResettableState(false, 3000L)
    // The click sets the flag before calling onLaunch, so the status is already shown even if the
    // launch takes long or throws.
    Tool(
        name = openItem.feedItem.name,
        iconUrl = openItem.feedItem.iconUrl ?: "",
        description = if (openingState) {{ SecondaryText(LocalI18n.current.tr(encodedStrings[11])) }} else null,
        iconSize = 3.unit,
        onClick = {
            openingState = true
            onLaunch()
        }
    )
}
