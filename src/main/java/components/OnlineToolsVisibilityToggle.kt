/*
 * Builds a click handler that flips online tools visibility, inverting the enforced value when one
 * is set and otherwise the persisted displayOnlineTools setting.
 */
package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.manager.StorageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal fun onlineToolsVisibilityToggle(
    scope: CoroutineScope,
    enforcedOnlineToolsVisibility: MutableState<Boolean?>,
    storageManager: StorageManager
): () -> Unit =
    {
        // Without an enforced value the stored setting is flipped
        if (enforcedOnlineToolsVisibility.value == null) {
            // The storage flip runs as a coroutine in scope, and update re-applies the copy if
            // storage changes concurrently, so no flip is lost.
            scope.launch {
                storageManager.storage.update {
                    it.copy(displayOnlineTools = !it.displayOnlineTools)
                }
            }
        } else {
            // The non-null assertion relies on the null case having taken the first branch, and
            // the stored setting is left untouched.
            enforcedOnlineToolsVisibility.value = !enforcedOnlineToolsVisibility.value!!
        }
    }
