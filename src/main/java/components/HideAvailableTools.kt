/*
 * Suspending helper that flips the persisted displayAvailableTools setting and keeps the other
 * fields.
 */
package components

import com.jetbrains.toolbox.manager.StorageManager
import kotlinx.coroutines.flow.update

internal suspend fun hideAvailableTools(storageManager: StorageManager) = storageManager.storage.update {
    it.copy(displayAvailableTools = !it.displayAvailableTools)
}
