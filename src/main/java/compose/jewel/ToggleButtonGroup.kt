/*
 * Draws one outlined button per item straight into the caller's layout and highlights the item
 * whose value equals selected. A click reports that item's value through onChange. Nothing is
 * stored here, so the caller must pass the new value back as selected before the highlight moves.
 * Only the outer ends of the group keep rounded corners, and each button is shifted left by the
 * border width times its index so neighbouring borders overlap.
 */
package compose.jewel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.ZeroCornerSize
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import jewel.ButtonPaddingValues
import jewel.getUnit

@Composable
fun <T> ToggleButtonGroup(
    selected: T,
    values: List<ToggleButtonItem<T>>,
    onChange: (T) -> Unit,
) {
    // The arguments are positional, so they set the background to secondary and the content to
    // onSecondary. Deselected buttons keep the default background and take the surrounding content
    // color.
    val selectedColors =
        ButtonDefaults.outlinedButtonColors(
            MaterialTheme.colors.secondary,
            MaterialTheme.colors.onSecondary,
        )
    val deselectedColors =
        ButtonDefaults.outlinedButtonColors(
            contentColor = LocalContentColor.current,
        )

    val typography = MaterialTheme.typography.body2

    values.forEachIndexed { index, item ->
        val shape =
            if (index == 0) {
                // The first-item branch is checked before the last-item one. In a one-item list,
                // index 0 takes this branch, so that button gets square end corners.
                MaterialTheme.shapes.small.copy(
                    topEnd = ZeroCornerSize,
                    bottomEnd = ZeroCornerSize,
                )
            } else if (index == values.size - 1) {
                MaterialTheme.shapes.small.copy(
                    topStart = ZeroCornerSize,
                    bottomStart = ZeroCornerSize,
                )
            } else {
                RoundedCornerShape(0.dp)
            }

        // This compares with equals, so when several items share a value, every one of them is
        // highlighted.
        val isSelected = selected == item.value

        // Shift each button left by the border width so neighbouring borders overlap;
        // the selected button is drawn on top.
        val modifier =
            Modifier
                .heightIn(min = getUnit(3))
                .cursor(PointerIcon.Hand)
                .offset(x = (-ButtonDefaults.OutlinedBorderSize) * index, 0.dp)
                .zIndex(if (isSelected) 1f else 0f)
        // For example, the third button (index 2) sits two border widths to the left, and its
        // zIndex only decides which overlapping border shows.
        val colors = if (isSelected) selectedColors else deselectedColors

        OutlinedButton(
            onClick = { onChange(item.value) },
            modifier = modifier,
            shape = shape,
            colors = colors,
            contentPadding = ButtonPaddingValues,
        ) {
            if (item.icon != null) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The padding is applied inside the fixed size, so the glyph gets 2 units and
                    // the last half unit becomes the gap before the text.
                    Icon(
                        item.icon,
                        "",
                        modifier =
                            Modifier
                                .size(getUnit(2.5))
                                .padding(end = getUnit(0.5)),
                    )
                    Text(text = item.text, style = typography)
                }
            } else {
                Text(text = item.text, style = typography)
            }
        }
    }
}
