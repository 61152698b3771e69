package components

import androidx.compose.runtime.Composable

// A row of a keyboard-navigable list: a header, or an entry that Enter or a click opens; its content is told if it is selected.
class ListItem(
    val key: String,
    val isHeader: Boolean = false,
    val onClick: () -> Unit = {},
    val content: @Composable (selected: Boolean) -> Unit,
)
