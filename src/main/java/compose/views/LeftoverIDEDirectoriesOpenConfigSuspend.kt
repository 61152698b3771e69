/*
 * Opens the config directory through the OS integration by suspending on the caller's coroutine.
 */
package compose.views

import com.jetbrains.toolbox.OSIntegrationManager

class LeftoverIDEDirectoriesOpenConfigSuspend(
    private val osIntegrationManager: OSIntegrationManager,
    private val configDir: String
) {

    suspend operator fun invoke() {
        osIntegrationManager.openPath(configDir)
    }
}
