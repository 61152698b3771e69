/*
 * Packages the list's scroll and selection state into a callback that moves the selection forward
 * by one screenful.
 */
package components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

internal class PageDownSelection(
  private val items: List<ListItem>,
  private val state: LazyListState,
  private val columnContentPadding: PaddingValues,
  private val density: Density,
  private val scope: CoroutineScope,
  private val mutex: Mutex,
  private val currentIndex: MutableState<Int>,
  private val currentKey: MutableState<String?>
) : Function0<Unit> {
  /**
   * The step is the number of items the LazyListState currently reports as visible, read at call
   * time rather than at construction. With 8 visible rows, the step is +8.
   */
  override fun invoke() {
    moveSelectionBy(
        columnContentPadding,
        density,
        scope,
        mutex,
        state,
        currentIndex,
        currentKey,
        items,
        state.layoutInfo.visibleItemsInfo.size
    )
  }
}
