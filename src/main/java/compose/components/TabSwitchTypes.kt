/*
 * Holds the small types a tab switch needs: the selected side, each tab's horizontal extent in Dp,
 * and a helper that drives the row's ScrollState. TabSwitchScrollableTabData is called after each
 * layout with the tabs' positions. It remembers the last index it handled, so it starts a scroll
 * animation only when the selection actually changes.
 */
package compose.components

import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import compose.components.decorations.DEFAULT_ANIMATION_DURATION
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The selected side of a TabSwitch.
enum class POSITIONS { LEFT, RIGHT }

// A tab's place in its row, for the indicator.
@Immutable
data class TabSwitchTabPosition(val left: Dp, val width: Dp) {
    val right: Dp get() = left + width
}

// Scrolls a tab row so that the selected tab stays in view.
class TabSwitchScrollableTabData(private val scrollState: ScrollState, private val coroutineScope: CoroutineScope) {
    private var selectedTab: Int? = null

    fun onLaidOut(density: Density, edgeOffset: Int, tabPositions: List<TabSwitchTabPosition>, selectedTab: Int) {
        // Layout can run many times; returning early stops each pass from relaunching the
        // animation.
        if (this.selectedTab == selectedTab) return
        this.selectedTab = selectedTab
        // The index is recorded before this check, so an index with no position gives no scroll
        // and is not retried on the next call with the same index.
        val tab = tabPositions.getOrNull(selectedTab) ?: return
        // Example: a left edge of 120 dp at density 2 gives 240 px; with edgeOffset 40 the target
        // is 200, and a negative target is clamped to 0 below.
        val target = with(density) { tab.left.roundToPx() } - edgeOffset
        coroutineScope.launch { scrollState.animateScrollTo(target.coerceAtLeast(0), tween(DEFAULT_ANIMATION_DURATION)) }
    }
}
