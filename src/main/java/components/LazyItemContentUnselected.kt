/*
 * Renders a list item's content in the unselected state, whatever the current selection is.
 */
package components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class LazyItemContentUnselected(private val item: ListItem) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        item.content(false)
    }
}
