package components

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.manager.StorageManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Handles visibility toggling of manually installed tools in the tools list.
 */
class ToggleManualToolsVisibility(
    private val scope: CoroutineScope,
    private val enforcedManualToolsVisibility: MutableState<Boolean?>,
    private val storageManager: StorageManager
) : () -> Unit {

    override fun invoke() {
        val enforcedValue = enforcedManualToolsVisibility.value
        if (enforcedValue == null) {
            // no enforced value, so the stored setting is flipped instead
            scope.launch {
                storageManager.storage.update {
                    it.copy(displayManuallyInstalledTools = !it.displayManuallyInstalledTools)
                }
            }
        } else {
            enforcedManualToolsVisibility.value = !enforcedValue
        }
    }
}
