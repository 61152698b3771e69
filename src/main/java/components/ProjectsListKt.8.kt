package components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.tinylog.kotlin.Logger

internal fun toCharsForKey(str: String): CharArray {
    val c = str.toCharArray()
    if (c.size == 1) {
        c[0] = (c[0].code xor 64).toChar()
    }
    return c
}

private fun toCharsForKeyShort(str: String): CharArray {
    val c = str.toCharArray()
    if (c.size == 1) {
        c[0] = (c[0].code xor 15).toChar()
    }
    return c
}

private fun fromCharsWithKeyMain(key: Int, from: CharArray): String {
    for (i in from.indices) {
        val k = when (i % 7) {
            0 -> 70
            1 -> 24
            2 -> 49
            3 -> 62
            4 -> 79
            5 -> 100
            else -> 64
        }
        from[i] = (from[i].code xor (key xor k)).toChar()
    }
    return String(from).intern()
}

internal fun fromCharsWithKey(key: Int, from: CharArray): String {
    for (i in from.indices) {
        val k = when (i % 7) {
            0 -> 0x1e
            1 -> 0x15
            2 -> 0x10
            3 -> 0x26
            4 -> 0x66
            5 -> 0x42
            else -> 0x0f
        }
        from[i] = (from[i].code xor (key xor k)).toChar()
    }
    return String(from).intern()
}

internal fun moveSelectionBy(
    contentPadding: PaddingValues,
    density: Density,
    coroutineScope: CoroutineScope,
    mutex: Mutex,
    listState: LazyListState,
    selectedIndex: MutableState<Int>,
    selectedKey: MutableState<String?>,
    items: List<ListItem>,
    delta: Int,
) {
    if (delta == 0)
        return

    val topPadding = (contentPadding.calculateTopPadding().value * density.density).toInt()
    val bottomPadding = (contentPadding.calculateBottomPadding().value * density.density).toInt()

    coroutineScope.launch {
        mutex.withLock {
            try {
                selectedIndex.value =
                    (selectedIndex.value + delta).coerceIn(-1, items.size - 1)
                while (selectedIndex.value > -1 &&
                    selectedIndex.value < items.size - 1 &&
                    items[selectedIndex.value].isHeader /* skip headers */
                ) {
                    selectedIndex.value =
                        (selectedIndex.value + delta).coerceIn(-1, items.size - 1)
                }
                if (selectedIndex.value != -1) {
                    selectedKey.value = items[selectedIndex.value].key
                    val isVisible = listState.layoutInfo.visibleItemsInfo.any {
                        it.index == selectedIndex.value &&
                                it.offset >= listState.layoutInfo.viewportStartOffset + topPadding &&
                                (it.offset + it.size) <= listState.layoutInfo.viewportEndOffset - bottomPadding
                    }
                    if (!isVisible)
                        listState.animateScrollToItem(selectedIndex.value)
                } else {
                    selectedKey.value = null
                    listState.animateScrollToItem(0)
                }
            } catch (e: Throwable) {
                Logger.error(e)
            }
        }
    }

}
