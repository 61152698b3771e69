/*
 * Packages the list's scroll and selection state into a callback that moves the selection back one
 * screenful, or to the start when less than a screenful lies above it.
 */
package components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

internal class PageUpSelection(
  private val state: LazyListState,
  private val items: List<ListItem>,
  private val currentIndex: MutableState<Int>,
  private val columnContentPadding: PaddingValues,
  private val density: Density,
  private val scope: CoroutineScope,
  private val mutex: Mutex,
  private val currentKey: MutableState<String?>
) : Function0<Unit> {
  override fun invoke() {
    val size = state.layoutInfo.visibleItemsInfo.size
    val delta: Int
    // When the visible count exceeds the current index, a full page back would pass index 0, so
    // the start-of-list step is used instead. With 10 visible at index 4, that gives -4, or -3
    // with a header.
    if (size > currentIndex.value) {
      val i1 = -currentIndex.value
      // Offset by one when the list contains a header
      val hasHeader = items.any { it.isHeader }
      delta = i1 + (if (hasHeader) 1 else 0)
    } else {
      // Otherwise the selection steps back a whole page: 10 visible at index 15 gives -10,
      // targeting index 5.
      delta = -size
    }
    moveSelectionBy(
        columnContentPadding,
        density,
        scope,
        mutex,
        state,
        currentIndex,
        currentKey,
        items,
        delta
    )
  }
}
