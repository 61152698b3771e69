/*
 * Shows one translated label inside a row, with no state or actions.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Label
import org.xnap.commons.i18n.I18n

@Composable
fun RowScope.ConfigurationLabel(i18n: I18n) {
    return Label(i18n.tr(""))
}
