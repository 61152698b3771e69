/*
 * Invokes the onClick of the item at currentIndex while holding listMutex, and invokes nothing
 * when the index is outside the list.
 */
package components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal suspend fun keyboardEnterAction(
    listMutex: Mutex,
    items: List<ListItem>,
    currentIndex: MutableState<Int>
) {
    listMutex.withLock {
        if (currentIndex.value in items.indices) {
            items[currentIndex.value].onClick.invoke()
        }
    }
}
