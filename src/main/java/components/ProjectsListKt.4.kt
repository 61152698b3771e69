package components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.manager.space.SpaceProjectEntry
import compose.components.Avatar
import compose.components.decorations.SecondaryText
import compose.components.decorations.hoverable
import compose.components.decorations.mouseClickable
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.HOVER_BACKGROUND
import unnamed.breakable

/**
 * One row of the projects list, showing avatar, project name and SSH URL. The whole row is
 * clickable and calls onClick.
 */
@Composable
fun SpaceProject(
    entry: SpaceProjectEntry,
    current: Boolean,
    onClick: () -> Unit
) {
    // Per-row hover flag, kept across recompositions and passed to hoverable for non-current rows.
    val hovered = remember { mutableStateOf(false) }

    // The current project is always highlighted, the others only while hovered
    val modifier = Modifier
        .mouseClickable(onClick)
        .let {
            if (current) {
                it.background(HOVER_BACKGROUND.current())
            } else {
                it.hoverable(hovered)
            }
        }
        .pointerHoverIcon(PointerIcon.Hand)
        .fillMaxWidth()
        .padding(
            start = APP_HORIZONTAL_PADDING,
            top = 7.dp,
            bottom = 1.5.unit
        )
    Row(
        modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Avatar(
            name = entry.projectName,
            modifier = Modifier.padding(top = 6.dp),
            seed = entry.parentProjectName + entry.projectName,
            size = 4.unit,
            shape = MaterialTheme.shapes.small
        )
        // weight(1f) gives the text column all width left after the avatar.
        Column(
            Modifier
                .weight(1f)
                .padding(start = 1.unit, end = APP_HORIZONTAL_PADDING),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                // Weighted so the name and icon take the free space, keeping CloneMenu at the
                // row's end.
                Row(
                    Modifier
                        .padding(vertical = 0.55.unit)
                        .weight(1f),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = entry.projectName,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.subtitle2
                    )
                    Spacer(Modifier.width(1.unit))
                    SpaceIcon()
                }
                // The clone menu is offered only for projects not yet cloned.
                if (!entry.isCloned) {
                    CloneMenu(entry)
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                val sshUrl by remember(entry.sshUrl) { mutableStateOf(entry.sshUrl.breakable()) }
                SecondaryText(sshUrl)
            }
        }
    }
}
