/*
 * Next-item handler that passes an amount of 1 to moveSelectionTo with the shared scope, mutex,
 * selection index and key.
 */
package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

/**
 * Handler that invokes [moveSelectionTo] to move selection by 1 position later.
 */
internal class ToolsListSelectNext(
    private val installedTools: List<ToolItem>,
    private val scope: CoroutineScope,
    private val selectionMutex: Mutex,
    private val selectedIndex: MutableState<Int>,
    private val selectedKey: MutableState<ApplicationIdAndChannel?>
) : () -> Unit {

    override fun invoke() {
        // The constant 1 does not depend on the current index, which is never read here.
        moveSelectionTo(scope, selectionMutex, selectedIndex, selectedKey, installedTools, 1)
    }
}
