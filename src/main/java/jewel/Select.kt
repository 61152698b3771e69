/*
 * Wraps Dropdown: its trigger shows the content of the item whose value equals selected, followed
 * by a downward Expand icon, and item clicks go straight to onSelect.
 */
package jewel

import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import jewel.icons.Icon as Icons
import jewel.icons.icon.Expand

// A dropdown that shows its selected item and a down arrow.
@Composable
fun <T> Select(
    items: List<DropdownItem<T>>,
    selected: T,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Dropdown(items, onItemClick = onSelect, modifier = modifier, enabled = enabled) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The first item with an equal value wins. If none matches, only the icon is shown.
            items.firstOrNull { it.value == selected }?.content?.invoke(this)
            // The Expand icon, rotated 180° and 2 units (16.dp) wide, marks the dropdown.
            Icon(Icons.Expand, null, 2.unit, imageModifier = Modifier.rotate(180f))
        }
    }
}
