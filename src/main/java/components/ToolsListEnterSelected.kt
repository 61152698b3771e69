/*
 * Runs the selected tool's enter action in a coroutine, holding the selection mutex while the
 * index is checked and used.
 */
package components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Handler that launches a coroutine invoking [ToolItem.onEnter] on the selected item while holding [selectionMutex].
 */
internal class ToolsListEnterSelected(
    private val scope: CoroutineScope,
    private val selectionMutex: Mutex,
    private val installedTools: List<ToolItem>,
    private val selectedIndex: MutableState<Int>
) : () -> Unit {

    override fun invoke() {
        scope.launch {
            selectionMutex.withLock {
                // Skips a negative or too-large index; an empty list gives the empty range 0..<0,
                // so nothing runs.
                if (selectedIndex.value in 0..<installedTools.size) {
                    installedTools[selectedIndex.value].onEnter()
                }
            }
        }
    }
}
