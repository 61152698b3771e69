/*
 * Flips whether automatically installed tools are shown. It is a callable object, so it can be
 * passed directly as a click handler. It flips an in-memory enforced value when one is set, and
 * otherwise the persisted preference.
 */
package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.manager.StorageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class EnforcedToolsVisibilityToggle(
    private val scope: CoroutineScope,
    private val enforcedAutoToolsVisibility: MutableState<Boolean?>,
    private val storageManager: StorageManager,
) : () -> Unit {
    override fun invoke() {
        // Without an enforced value the stored preference is toggled, otherwise only the enforced value flips
        if (enforcedAutoToolsVisibility.value == null) {
            // The update runs in a launched coroutine because invoke itself cannot suspend.
            scope.launch {
                storageManager.storage.update {
                    it.copy(displayAutomaticallyInstalledTools = !it.displayAutomaticallyInstalledTools)
                }
            }
        } else {
            // The null check above makes the non-null assertion hold, and the stored preference
            // stays untouched.
            enforcedAutoToolsVisibility.value = !enforcedAutoToolsVisibility.value!!
        }
    }
}
