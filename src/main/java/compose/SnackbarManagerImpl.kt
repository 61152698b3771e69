/*
 * Shows snackbars on a SnackbarHostState given to connect, which has to run before showSnackbar
 * because that state is lateinit. A mutex-guarded list of the messages now on screen turns
 * repeated requests into a null result. Once a snackbar closes, its outcome is logged as a
 * statistics event when the info has a notification type. The caller gets true only if the action
 * button was pressed.
 */
package compose

import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.SnackbarResult

import com.jetbrains.toolbox.InAppNotificationDuration
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SnackbarManagerImpl(val statisticsManager: StatisticsManager) : SnackbarManager {

    private lateinit var connectedState: SnackbarHostState

    private val mutex = Mutex()

    private val messages = mutableListOf<String>()

    fun connect(snackbarHostState: SnackbarHostState) {
        connectedState = snackbarHostState
    }

    override suspend fun showSnackbar(info: SnackbarInfo): Boolean? {
        // A message that is already on screen is not shown a second time
        mutex.withLock {
            // Null tells the caller the request was dropped as a duplicate, unlike false, which
            // means the snackbar was dismissed.
            if (messages.contains(info.legacyMessage)) return null
            messages += info.legacyMessage
        }
        val result = try { connectedState.showSnackbar(
            info.legacyMessage,
            info.legacyActionLabel,
            when (info.duration) {
                InAppNotificationDuration.Short -> SnackbarDuration.Short
                InAppNotificationDuration.Long -> SnackbarDuration.Long
                InAppNotificationDuration.Indefinite -> SnackbarDuration.Indefinite
            }
        ) } finally { // also when the caller is cancelled or the host throws
            // NonCancellable lets the lock and the removal run even in a cancelled coroutine.
            // Without it the text would stay in the list and block every later snackbar with the
            // same message.
            withContext(NonCancellable) {
                mutex.withLock {
                    messages -= info.legacyMessage
                }
            }
        }
        sendStatisticsIfRequired(result, info, EventGenerator.Mouse)
        return result == SnackbarResult.ActionPerformed
    }

    private fun sendStatisticsIfRequired(result: SnackbarResult, info: SnackbarInfo, generator: EventGenerator) {
        val action = when (result) {
            SnackbarResult.Dismissed -> EventAction.Cancel
            SnackbarResult.ActionPerformed -> EventAction.Ok
        }
        // Infos without a notificationType produce no event.
        info.notificationType?.let {
            statisticsManager.event(
                Counters.UI.Notifications,
                generator + action + it
            )
        }
    }
}
