/*
 * Draws the translated proxy label text inside a row. The row scope is accepted but not used.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Label
import org.xnap.commons.i18n.I18n

internal class ProxyLabelRowContent(
    private val i18n: I18n,
) {
    private companion object {
        private val labels =
            arrayOf(
                "",
                "",
                "",
            )
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        // Only the key at index 1 is translated and shown.
        Label(text = i18n.tr(labels[1]))
    }
}
