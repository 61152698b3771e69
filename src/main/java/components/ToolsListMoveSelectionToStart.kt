/*
 * Jump-to-start handler: negates the current selected index and hands it to moveSelectionTo with
 * the shared scope, mutex and selection state.
 */
package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

/**
 * Handler that invokes [moveSelectionTo] to move selection by (-[currentIndex]) positions.
 */
internal class ToolsListMoveSelectionToStart(
    private val installedTools: List<ToolItem>,
    private val selectedIndex: MutableState<Int>,
    private val scope: CoroutineScope,
    private val selectionMutex: Mutex,
    private val selectedKey: MutableState<ApplicationIdAndChannel?>
) : () -> Unit {

    override fun invoke() {
        // Read at invocation time and outside the mutex; index 4 gives an amount of -4, index 0
        // gives 0.
        val currentIndex = selectedIndex.value
        moveSelectionTo(scope, selectionMutex, selectedIndex, selectedKey, installedTools, -currentIndex)
    }
}
