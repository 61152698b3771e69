/*
 * Renders a list item's content, passing true only when its own index equals the shared current
 * index.
 */
package components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class LazyItemContentSelected(
    private val item: ListItem,
    private val index: Int,
    private val currentIndex: MutableState<Int>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading currentIndex.value here makes Compose recompose this item whenever the selection
        // moves.
        item.content(index == currentIndex.value)
    }
}
