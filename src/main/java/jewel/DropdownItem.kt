package jewel

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * A class representing an individual item of a dropdown.
 *
 * @param value The value that this item represents.
 * @param enabled Whether the item is enabled.
 * @param readOnly Whether the item is read-only.
 * @param content The Composable content that this [DropdownItem] represents.
 */
class DropdownItem<out T>(
    val value: T,
    val enabled: Boolean = true,
    val readOnly: Boolean = false,
    val content: @Composable RowScope.() -> Unit,
) {
    companion object {
        val Delimiter: DropdownItem<String> = DropdownItem("", "")
    }
}
