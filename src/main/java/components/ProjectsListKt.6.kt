package components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.LocalDensity
import compose.components.DEFAULT_BLINKER_HEIGHT
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unnamed.DisposableShortcutSubscription

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LazyColumnWithKeyboardNavigation(
    items: List<ListItem>,
    state: LazyListState = rememberLazyListState(),
    preselectFirst: Boolean = false
) {
    val density = LocalDensity.current

    var currentIndex by remember { mutableStateOf(-1) }
    var currentKey by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val mutex = remember { Mutex() }
    val columnContentPadding = PaddingValues(vertical = DEFAULT_BLINKER_HEIGHT)

    LaunchedEffect(items, preselectFirst) {
        mutex.withLock {
            // Keep the selection on the same key when the list changes
            currentIndex = items.indexOfFirst {
                it.key == currentKey
            }
            if (currentIndex == -1) {
                currentKey = null
            }
            if (preselectFirst && currentIndex == -1) {
                currentIndex = items.indexOfFirst { !it.isHeader }
                if (currentIndex != -1) {
                    currentKey = items[currentIndex].key
                }
            }
        }
    }

    DisposableShortcutSubscription(items) { sub ->
        sub.addShortcut(Key.Home) {
            if (items.isEmpty()) return@addShortcut
            val topPadding = with(density) { columnContentPadding.calculateTopPadding().roundToPx() }
            scope.launch {
                mutex.withLock {
                    val newIndex = items.indexOfFirst { !it.isHeader }
                    if (newIndex != -1) {
                        state.scrollToItem(newIndex, -topPadding)
                        currentIndex = newIndex
                        currentKey = items[newIndex].key
                    }
                }
            }
        }
        sub.addShortcut(Key.MoveEnd) {
            if (items.isEmpty()) return@addShortcut
            val topPadding = with(density) { columnContentPadding.calculateTopPadding().roundToPx() }
            scope.launch {
                mutex.withLock {
                    val newIndex = items.indexOfLast { !it.isHeader }
                    if (newIndex != -1) {
                        state.scrollToItem(newIndex, -topPadding)
                        currentIndex = newIndex
                        currentKey = items[newIndex].key
                    }
                }
            }
        }
        sub.addShortcut(Key.PageUp) {
            val firstVisibleItem = state.firstVisibleItemIndex
            if (items.isEmpty()) return@addShortcut
            val topPadding = with(density) { columnContentPadding.calculateTopPadding().roundToPx() }
            scope.launch {
                mutex.withLock {
                    val newIndex = (minOf(firstVisibleItem, items.lastIndex) downTo 0).firstOrNull {
                        !items[it].isHeader
                    } ?: -1

                    if (newIndex != -1) {
                        currentIndex = newIndex
                        currentKey = items[newIndex].key
                        state.scrollToItem(newIndex, -topPadding)
                    }
                }
            }
        }
        sub.addShortcut(Key.PageDown) {
            if (items.isEmpty()) return@addShortcut
            val lastVisibleItem = state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            val topPadding = with(density) { columnContentPadding.calculateTopPadding().roundToPx() }
            scope.launch {
                mutex.withLock {
                    val newIndex = (minOf(lastVisibleItem, items.lastIndex)..items.lastIndex).firstOrNull {
                        !items[it].isHeader
                    } ?: -1

                    if (newIndex != -1) {
                        state.scrollToItem(newIndex, -topPadding)
                        currentIndex = newIndex
                        currentKey = items[newIndex].key
                    }
                }
            }
        }
        sub.addShortcut(Key.DirectionDown) {
            if (items.isEmpty()) return@addShortcut
            val topPadding = with(density) { columnContentPadding.calculateTopPadding().roundToPx() }
            scope.launch {
                mutex.withLock {
                    val newIndex = (currentIndex + 1..items.lastIndex).find {
                        !items[it].isHeader
                    } ?: -1

                    if (newIndex != -1) {
                        state.scrollToItem(newIndex, -topPadding)
                        currentIndex = newIndex
                        currentKey = items[newIndex].key
                    }
                }
            }
        }
        sub.addShortcut(Key.DirectionUp) {
            if (items.isEmpty()) return@addShortcut
            val topPadding = with(density) { columnContentPadding.calculateTopPadding().roundToPx() }
            scope.launch {
                mutex.withLock {
                    val newIndex = (minOf(currentIndex, items.size) - 1 downTo 0).find {
                        !items[it].isHeader
                    } ?: -1

                    if (newIndex != -1) {
                        state.scrollToItem(newIndex, -topPadding)
                        currentIndex = newIndex
                        currentKey = items[newIndex].key
                    }
                }
            }
        }
        sub.addShortcut(Key.Enter) {
            scope.launch {
                mutex.withLock {
                    items.getOrNull(currentIndex)?.onClick()
                }
            }
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colors.surface),
        state = state,
        contentPadding = columnContentPadding
    ) {
        items.forEachIndexed { index, item ->
            if (item.isHeader) {
                stickyHeader(item.key) {
                    item.content(false)
                }
            } else {
                item(key = item.key) {
                    item.content(index == currentIndex)
                }
            }
        }
    }
}
