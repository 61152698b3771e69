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

    val currentIndexState = remember { mutableStateOf(-1) }
    var currentIndex by currentIndexState
    val currentKeyState = remember { mutableStateOf<String?>(null) }
    var currentKey by currentKeyState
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

    DisposableShortcutSubscription(items) {
        addShortcut(Key.Home, action = MoveToStartSkippingHeaders(items, currentIndexState, columnContentPadding, density, scope, mutex, state, currentKeyState))
        addShortcut(Key.MoveEnd, action = MoveToEnd(items, columnContentPadding, density, scope, mutex, state, currentIndexState, currentKeyState))
        addShortcut(Key.PageUp, action = PageUpSelection(state, items, currentIndexState, columnContentPadding, density, scope, mutex, currentKeyState))
        addShortcut(Key.PageDown, action = PageDownSelection(items, state, columnContentPadding, density, scope, mutex, currentIndexState, currentKeyState))
        addShortcut(Key.DirectionDown, action = MoveDownOne(items, columnContentPadding, density, scope, mutex, state, currentIndexState, currentKeyState))
        addShortcut(Key.DirectionUp, action = MoveUpOne(items, columnContentPadding, density, scope, mutex, state, currentIndexState, currentKeyState))
        addShortcut(Key.Enter) {
            scope.launch { keyboardEnterAction(mutex, items, currentIndexState) }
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
                    LazyItemContentUnselected(item)(this)
                }
            } else {
                item(key = item.key) {
                    LazyItemContentSelected(item, index, currentIndexState)(this)
                }
            }
        }
    }
}
