/*
 * Shows a clickable line with a translated prompt, the application disk size and the current disk
 * usage. Clicking it sets a remembered flag that fades the prompt out and a translated "Change
 * Location" label in. Both texts overlap in a box with a minimum height of getUnit(3).
 */
package compose.views.settings.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.datamodel.DiskUsage
import compose.components.decorations.FadeInOut
import jewel.getUnit
import org.xnap.commons.i18n.I18n

/**
 * Content of the tools section field, fading between two states driven by a remembered flag.
 */
@Composable
internal fun RowScope.ToolsSectionFieldContent(
    i18n: I18n,
    diskUsage: State<DiskUsage>,
    diskSize: ApplicationDiskUsage
) {
    // Starts false, so the prompt shows first. Once the click sets it true, it stays true while
    // this composable remains in composition.
    var isVisible by remember { mutableStateOf(false) }
    Box(Modifier.heightIn(min = getUnit(3)), contentAlignment = Alignment.CenterStart) {
        FadeInOut(isVisible) {
            BasicText(i18n.tr("Change Location"))
        }
        FadeInOut(!isVisible) {
            val chooserDescription = i18n.tr("Select the directory to download tools")
            // Reading diskUsage.value here means a change to that state recomposes this text.
            // diskSize is turned into text through string interpolation.
            BasicText(
                "$chooserDescription ($diskSize, ${diskUsage.value})",
                Modifier.clickable {
                    // Flipping the flag swaps both fades at once.
                    isVisible = true
                })
        }
    }
}
