/*
 * Renders a configuration section in a column: a translated description entry, then a second entry
 * that holds the row of actions from ConfigurationSectionRowContent. The five constructor
 * dependencies are passed unchanged to that row.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.form.DescriptionEntry

import org.xnap.commons.i18n.I18n

class ConfigurationSectionColumnContent(
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager,
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val osIntegration: OSIntegrationManager
) {
    @Composable
    operator fun invoke(
        scope: ColumnScope
    ) {
        DescriptionEntry(
            text = i18n.tr("")
        )
        DescriptionEntry {
            // The row object is called with the entry lambda's receiver, so that receiver has to
            // be a RowScope for this to compile.
            ConfigurationSectionRowContent(
                i18n,
                statisticsManager,
                applicationManager,
                tool,
                osIntegration
            )(this)
        }
    }
}
