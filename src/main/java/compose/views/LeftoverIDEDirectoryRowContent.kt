/*
 * Draws one clickable row for a leftover IDE directory: a folder icon followed by the directory's
 * absolute path in secondary text. A remembered hover flag is handed to the enter and exit
 * handlers of a pointer move filter, and reading it decides the text decoration. Clicking the row
 * runs an open-config action built from the statistics manager, the path, the coroutine scope and
 * the OS integration manager.
 */
package compose.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.text.style.TextDecoration

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.decorations.SecondaryText

import jewel.Icon
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.Directory

import kotlinx.coroutines.CoroutineScope

import unnamed.SECONDARY_TEXT_COLOR

/**
 * The constructor values are not used for drawing, apart from the directory; the rest are passed
 * on to the click action.
 */
internal class LeftoverIDEDirectoryRowContent(
    private val leftoverIDEDirectoryInfo: LeftoverIDEDirectoryInfo,
    private val statisticsManager: StatisticsManager,
    private val localScope: CoroutineScope,
    private val osIntegrationManager: OSIntegrationManager,
) {

    @Composable
    fun invoke() {
        // Remembering keeps the flag across recompositions, and it starts false, so the first
        // frame is drawn without underline.
        val isHovered = remember { mutableStateOf(false) }
        // The path is underlined while the pointer is over the row
        val textDecoration =
            if (isHovered(isHovered)) TextDecoration.Underline else TextDecoration.None
        // The same absolute path string is both displayed and given to the click action.
        val path = leftoverIDEDirectoryInfo.directory.absolutePath
        // The hand cursor, hover tracking and click handling all sit on the row modifier, so they
        // cover both the icon and the text.
        val modifier = Modifier.pointerHoverIcon(PointerIcon.Hand).pointerMoveFilter(
            onExit = HoverExit(isHovered),
            onEnter = HoverEnter(isHovered)
        ).clickable(onClick = LeftoverIDEDirectoriesOpenConfigAction(statisticsManager, path, localScope, osIntegrationManager))
        Row(modifier = modifier) {
            // The icon uses the secondary text color, matching the path beside it.
            Icon(
                Icon.Directory,
                imageSize = 1.75.unit,
                tint = SECONDARY_TEXT_COLOR.current()
            )
            Spacer(Modifier.width(0.5.unit))
            // Only the decoration differs from the theme's body2 style.
            val textStyle = MaterialTheme.typography.body2.copy(textDecoration = textDecoration)
            SecondaryText(
                path,
                style = textStyle
            )
        }
    }

    /**
     * Both helpers act on the shared MutableState, so a write through setHovered changes what
     * isHovered returns on the next recomposition.
     */
    private companion object {
        fun isHovered(block: MutableState<Boolean>): Boolean { return block.value }
        fun setHovered(block: MutableState<Boolean>, value: Boolean) { block.value = value }
    }

}
