/*
 * Renders a WhatsNew entry's HTML. When the entry has a link, a start-aligned row with that link
 * follows below it.
 */
package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.WhatsNew
import compose.jewel.SimpleHtmlView
import jewel.getUnit

@Composable
fun WhatsNew(whatsNew: WhatsNew) {
  // A null fullHtml still renders the view, with an empty string.
  SimpleHtmlView(whatsNew.fullHtml ?: "")
  // Copied to a local so the null check below smart-casts it.
  val link = whatsNew.link

  if (link != null) {
    Row(
      horizontalArrangement = Arrangement.Start,
      modifier = Modifier.padding(vertical = getUnit(1)),
      verticalAlignment = Alignment.Top,
    ) {
      Link(
        text = link.text,
        url = link.url,
      )
    }
  }
}
