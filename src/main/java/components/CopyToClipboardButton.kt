/*
 * Copies text to the system clipboard from inside a tooltip area. CopyToClipboard reads OS
 * integration and i18n from composition locals and builds a scope whose copy sends text to the
 * clipboard. Both button overloads end in an icon button whose click calls that copy; the string
 * overload wraps its text in a lambda.
 */
package components

import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import compose.jewel.TooltipArea
import jewel.IconButton
import jewel.getUnit
import jewel.icons.Icon
import jewel.icons.icon.Copy

private val stringTable = arrayOf(
    "", // 0
    "", // 1
    "", // 2
    "", // 3
    "", // 4
    "", // 5
    "", // 6
    "", // 7
    "", // 8
    "", // 9
    "", // 10
    "", // 11
    "", // 12
    "", // 13
)

@Composable
fun CopyToClipboard(
    content: @Composable CopyToClipboardScope.() -> Unit,
) {
    val osIntegration = LocalOsIntegration.current
    val i18n = LocalI18n.current
    // Without keys, remember keeps the first scope, so copy keeps using the osIntegration captured
    // on first composition even if the local later changes.
    val scope = remember {
        object : CopyToClipboardScope {
            override fun copy(text: String) {
                osIntegration.setToClipboard(text)
            }
        }
    }
    // Tooltip text is entry 8 of stringTable, passed through i18n.tr.
    TooltipArea(i18n.tr(stringTable[8])) { scope.content() }
}

@Composable
fun CopyToClipboardButton(
    contentDescription: String,
    imageSize: Dp = getUnit(2),
    size: Dp = COPY_BUTTON_SIZE,
    tint: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
    textProvider: () -> String,
) = CopyToClipboard {
    IconButton(
        imageVector = Icon.Copy,
        imageSize = imageSize,
        size = size,
        contentDescription = contentDescription,
        onClick = { copy(textProvider()) },
        modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
        tint = tint,
    )
}

@Composable
fun CopyToClipboardButton(
    textToCopy: String,
    contentDescription: String,
    imageSize: Dp = getUnit(2),
    size: Dp = COPY_BUTTON_SIZE,
    tint: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
) = CopyToClipboardButton(contentDescription, imageSize, size, tint, remember(textToCopy) { { textToCopy } })

val COPY_BUTTON_SIZE = getUnit(2.25)
