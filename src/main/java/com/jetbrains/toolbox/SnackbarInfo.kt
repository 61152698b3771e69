/*
 * Describes one snackbar message. The text and the action label can each pack two parts separated
 * by the first line break, which Strings.split separates again. Each factory builds one fixed
 * message tagged with its Notification analytics value, so the message shown and the event logged
 * always match.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.analytics.EventValue
import com.jetbrains.toolbox.analytics.Notification

// A message for the snackbar: its text (title, then body after a line break), its action label and how long it stays.
data class SnackbarInfo(
    val legacyMessage: String,
    val legacyActionLabel: String? = null,
    val duration: InAppNotificationDuration = InAppNotificationDuration.Short,
    val notificationType: EventValue? = null,
) {
    companion object {
        /**
         * The label packs two actions, turning the proxy off and editing settings. Indefinite
         * keeps it up instead of timing out like the Short default.
         */
        fun editProxySettings(proxyUrl: String) = SnackbarInfo(
            "Proxy authentication required\nThe proxy $proxyUrl asks for a user name and password.",
            "Turn proxy off\nEdit settings",
            InAppNotificationDuration.Indefinite,
            Notification.EditProxySettings,
        )

        fun test() = SnackbarInfo("Test notification\nShown from the kitchen sink.", "OK", notificationType = Notification.Test)

        fun statisticsWasSent() = SnackbarInfo("Statistics\nThe usage statistics were written to the event log.", notificationType = Notification.StatisticsWasSent)

        /**
         * The tool's name goes into the body, after the line break.
         */
        fun toolLogsNotFound(name: String) = SnackbarInfo("No logs\n$name has not written any logs yet.", notificationType = Notification.ToolLogsNotFound)
    }
}
