/*
 * Shows the translated proxy heading inside a form label entry.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import compose.components.form.LabelEntry
import org.xnap.commons.i18n.I18n

internal class ProxyLabelEntryContent(
    private val i18n: I18n,
) {
    @Composable
    operator fun invoke() {
        // The entry's content receiver is passed on as the RowScope that the label row expects.
        LabelEntry(
            content = { ProxyLabelRowContent(i18n)(this) },
        )
    }
}
