/*
 * Exposes the settings as a MutableStateFlow, and every change replaces the whole SelfSettings
 * with a copy. The three signals carry UI requests: proxy credentials keyed by proxy address, and
 * a start/finish pair that frames one modal job.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.manager.PersistentStateFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

// The program's settings: read from the data folder at start, written back on every change.
class SettingsManager : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    val settings: MutableStateFlow<SelfSettings> = PersistentStateFlow.load(StandardPaths.file("settings.json")) { SelfSettings() }

    val onProxyCredentialsRequired = Signal<String>()
    val onModalActionProgress = Signal<String>()
    val onModalActionFinished = Signal<Unit>()

    /**
     * update may call the transform more than once when updates race, so the transform must only
     * compute a new value and have no side effects.
     */
    fun updateSettingsAndWrite(change: (SelfSettings) -> SelfSettings) = settings.update(change)

    // The window mode: a decorated window instead of the popup.
    fun setShowPreviewDialog(enabled: Boolean) = settings.update { it.copy(ui = it.ui.copy(windowMode = enabled)) }

    /**
     * Both internal flags are nested copies, so other internal and ui fields keep their values.
     */
    fun setShowInstalledBuildEnabled(enabled: Boolean) = settings.update { it.copy(internal = it.internal.copy(showInstalledBuild = enabled)) }

    fun setShowManuallyInstalledBuildEnabled(enabled: Boolean) =
        settings.update { it.copy(internal = it.internal.copy(showManuallyInstalledBuild = enabled)) }

    // Runs a long job behind the modal action screen, which shows the message until the job ends.
    suspend fun <T> modalAction(message: String, job: suspend () -> T): T {
        onModalActionProgress.fire(message)
        // The finished signal is in finally, so it fires even when the job throws, and the modal
        // screen is taken down. The job's result or exception passes through unchanged.
        try {
            return job()
        } finally {
            onModalActionFinished.fire(Unit)
        }
    }
}
