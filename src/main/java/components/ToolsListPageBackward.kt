package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

/**
 * Handler that invokes [moveSelectionTo] to move selection by a page before.
 * Limits the jump size to [currentIndex] in order to not to go out of the list.
 */
internal class ToolsListPageBackward (
    private val installedTools: List<ToolItem>,
    private val pageSize: Int,
    private val selectedIndex: MutableState<Int>,
    private val scope: CoroutineScope,
    private val selectionMutex: Mutex,
    private val selectedKey: MutableState<ApplicationIdAndChannel?>
) : () -> Unit {

    override fun invoke() {
        val currentIndex = selectedIndex.value
        moveSelectionTo(scope, selectionMutex, selectedIndex, selectedKey, installedTools, if (pageSize > currentIndex) -currentIndex else -pageSize)
    }
}
