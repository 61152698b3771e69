/*
 * Centres a popup in its window whatever the anchor or layout direction, so a Popup can act as a
 * dialog.
 */
package compose.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.center
import androidx.compose.ui.window.PopupPositionProvider

// Places the popup in the middle of the window, ignoring the anchor.
internal object DialogPositionProvider : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset =
        with(IntSize(windowSize.width, windowSize.height)) {
            // A window of 800x600 and content of 201x100 give (400,300) - (100,50) = (300,250).
            // Integer halving leaves the odd extra pixel to the right or below.
            val offset = center - IntOffset(popupContentSize.width / 2, popupContentSize.height / 2)
            offset
        }
}
