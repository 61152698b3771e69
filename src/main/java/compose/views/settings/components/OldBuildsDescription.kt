/*
 * Shows a description entry holding an OldBuildsDiskUsageRow only while the disk usage state
 * reports old builds taking space; at 0 bytes or less, nothing is drawn. Because diskUsage.value
 * is read here, the entry appears or vanishes whenever the state changes.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.DiskUsage

import compose.components.form.DescriptionEntry

import jewel.unit

import org.xnap.commons.i18n.I18n

internal class OldBuildsDescription(
    private val diskUsage: State<DiskUsage>,
    private val i18n: I18n,
    private val applicationManager: ApplicationManager
) {
    @Composable
    operator fun invoke(
        columnScope: ColumnScope
    ) {
        if (diskUsage.value.oldBuildsBytes > 0) {
            DescriptionEntry(
                paddings = PaddingValues(top = 0.5.unit)
            ) {
                OldBuildsDiskUsageRow(
                    i18n,
                    applicationManager, diskUsage
                )(this)
            }
        }
    }
}
