package components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class LazyItemContentUnselected(private val item: ListItem) :
    @Composable LazyItemScope.() -> Unit {

    @Composable
    override operator fun invoke(scope: LazyItemScope) {
        item.content(false)
    }
}
