/*
 * Pointer-move handler for the troubleshooting text. On each offset, it asks copyButtonHovered,
 * using the latest text layout, whether the pointer is over the copy button. It then sets the
 * color and cursor states either to the hover color with a hand cursor, or back to the link color
 * with the default cursor. It always returns false.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

class TroubleshootingHoverAction(
    private val layoutResult: MutableState<TextLayoutResult?>,
    private val troubleshootText: AnnotatedString,
    private val linkHoverColor: Color,
    private val linkColor: Color,
    private val colorState: MutableState<Color>,
    private val cursorState: MutableState<PointerIcon>
) : (Offset) -> Boolean {

    override fun invoke(offset: Offset): Boolean {
        // layoutResult.value is passed on as it is, so copyButtonHovered can receive null before
        // any layout has been recorded.
        if (copyButtonHovered(layoutResult.value, troubleshootText, offset)) {
            colorState.value = linkHoverColor
            cursorState.value = PointerIcon.Hand
        } else {
            colorState.value = linkColor
            cursorState.value = PointerIcon.Default
        }

        return false
    }
}
