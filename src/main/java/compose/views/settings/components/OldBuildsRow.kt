/*
 * Shows a link followed by the disk space taken by old builds, formatted as a readable size. The
 * link's handler is built from the shared dialogState, so the dialog's owner sees the click, while
 * the size text follows diskUsage.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.datamodel.DiskUsage
import com.jetbrains.toolbox.humanFileSize

import compose.components.LinkButton
import compose.components.decorations.SecondaryText

import jewel.getUnit

import org.xnap.commons.i18n.I18n

/**
 * Holds the state that the row renders; invoke must be called from a composable context.
 */
class OldBuildsRow(
    private val i18n: I18n,
    private val dialogState: MutableState<Boolean>,
    private val diskUsage: State<DiskUsage>
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Row(horizontalArrangement = Arrangement.Start) {
            // Click handler that opens the dialog, remembered per dialog state
            val openDialog = remember(dialogState) { ShowDialogAction(dialogState) }
            LinkButton(text = i18n.tr("•|Ŀ§|{üL{LI"), openDialog)

            Spacer(Modifier.width(getUnit(0.75)))

            // Reading value during composition subscribes this row, so it recomposes when
            // diskUsage changes.
            SecondaryText(humanFileSize(diskUsage.value.oldBuildsBytes, 1))
        }

    }
}
