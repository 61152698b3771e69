/*
 * Holds the same bundle as ToolsListMoveItemDown as a () -> Unit callback. Each invocation calls
 * moveToolItemTo with offset -1 instead of 1, and nothing else differs.
 */
package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

internal class ToolsListMoveItemUp(
    private val installedTools: List<ToolItem>,
    private val listIsFiltered: Boolean,
    private val scope: CoroutineScope,
    private val selectionMutex: Mutex,
    private val selectedIndex: MutableState<Int>,
    private val applicationManager: ApplicationManager,
    private val selectedKey: MutableState<ApplicationIdAndChannel?>
) : () -> Unit {

    override fun invoke() {
        // Arguments follow moveToolItemTo's order, so installedTools comes just before the offset
        // even though the constructor takes it first.
        moveToolItemTo(
            listIsFiltered,
            scope,
            selectionMutex,
            selectedIndex,
            applicationManager,
            selectedKey,
            installedTools,
            -1
        )
    }
}
