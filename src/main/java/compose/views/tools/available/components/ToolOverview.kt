/*
 * Shows a tool entry's overview as a top-aligned column: the feed item's description, then a
 * delimiter, then links built from the same feed item.
 */
package compose.views.tools.available.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import components.layout.ViewDelimiter
import compose.components.ToolLinks
import compose.jewel.SimpleHtmlView

@Composable
fun ToolOverview(
    model: ApplicationManagerModelRemoteEntryModel,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is extended with fillMaxSize, so the column takes all the space it is
    // given.
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A null productOverview and an empty htmlDescription both lead to the plain-text branch.
        val productOverView = model.feedItem.productOverview
        // Prefer the HTML description when present, otherwise fall back to the plain text one
        if (productOverView?.let { it.htmlDescription.isNotEmpty() } == true) {
            SimpleHtmlView(productOverView.htmlDescription)
        } else {
            Text(text = model.feedItem.description)
        }
        ViewDelimiter()
        // Links receive the whole feed item, not only the overview.
        ToolLinks(model.feedItem)
    }
}
