package com.jetbrains.toolbox

import com.jetbrains.toolbox.analytics.EventValue

// A message for the snackbar: its text (title, then body after a line break), its action label and how long it stays.
data class SnackbarInfo(
    val legacyMessage: String,
    val legacyActionLabel: String? = null,
    val duration: InAppNotificationDuration = InAppNotificationDuration.Short,
    val notificationType: EventValue? = null,
) {
    companion object {
        fun editProxySettings(proxyUrl: String) = SnackbarInfo(
            "Proxy authentication required\nThe proxy $proxyUrl asks for a user name and password.",
            "Turn proxy off\nEdit settings",
            InAppNotificationDuration.Indefinite,
        )

        fun test() = SnackbarInfo("Test notification\nShown from the kitchen sink.", "OK")

        fun statisticsWasSent() = SnackbarInfo("Statistics\nThe usage statistics were written to the event log.")

        fun toolLogsNotFound(name: String) = SnackbarInfo("No logs\n$name has not written any logs yet.")
    }
}
