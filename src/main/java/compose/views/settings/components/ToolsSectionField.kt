/*
 * Renders a form field that keeps the default start and end paddings for the given layout
 * direction but uses getUnit(0.5) above and below. Inside it, a box cross-fades between
 * ToolsSectionLoader and ToolsSectionContent. A remembered boolean picks which one is shown, and
 * ToolsSectionContent receives that same state.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.FadeInOut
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
    // Starts false, so the content shows first. Remember keeps the flag across recompositions, and
    // because ToolsSectionContent holds this same state object, any write to it picks the visible
    // child.
    val removingState = remember { mutableStateOf(false) }
    Field(
        paddings = PaddingValues(
            start = DefaultFieldPaddings.calculateStartPadding(layoutDirection),
            top = getUnit(0.5),
            end = DefaultFieldPaddings.calculateEndPadding(layoutDirection),
            bottom = getUnit(0.5)
        )
    ) {
        // Both children share one box so they fade in place over each other. The minimum height of
        // getUnit(3) keeps the field's size while one fades out and the other fades in.
        Box(Modifier.heightIn(min = getUnit(3)), contentAlignment = Alignment.CenterStart) {
            FadeInOut(removingState.value) { ToolsSectionLoader(i18n)(this) }
            // The two FadeInOut calls take opposite values of the flag, so only one is visible at
            // a time.
            FadeInOut(!removingState.value) { ToolsSectionContent(i18n, diskUsage, diskSize, removingState)(this) }
        }
    }
}
