package compose.views.settings.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.LayoutDirection
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.datamodel.DiskUsage
import compose.components.form.Field
import compose.components.form.DefaultFieldPaddings
import jewel.getUnit
import org.xnap.commons.i18n.I18n

/**
 * Tools section field: default horizontal field paddings with a reduced vertical padding.
 */
@Composable
internal fun ToolsSectionField(
    layoutDirection: LayoutDirection,
    i18n: I18n,
    diskUsage: State<DiskUsage>,
    diskSize: ApplicationDiskUsage
) {
    Field(
        paddingValues = PaddingValues(
            start = DefaultFieldPaddings.calculateStartPadding(layoutDirection),
            top = getUnit(0.5),
            end = DefaultFieldPaddings.calculateEndPadding(layoutDirection),
            bottom = getUnit(0.5)
        )
    ) {
        ToolsSectionFieldContent(i18n, diskUsage, diskSize)
    }
}
