/*
 * event() turns events into text lines and queues them in memory, and flush() appends the queue to
 * the event log. Every other entry point, whether sending, opening the log, dumping or shutting
 * down, ends in a flush. The statistics setting is checked when an event is recorded, not when it
 * is written, so lines queued before the setting is turned off are still flushed.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManager
import compose.navigation.Navigator
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.Event
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.time.Instant

// Usage statistics, kept in a local event log in the data folder while the user allows statistics.
class StatisticsManager(private val settingsManager: SettingsManager, private val osIntegrationManager: OSIntegrationManager) {
    val eventLog: File get() = StandardPaths.file("logs/events.log")
    /**
     * Lines waiting to be written, guarded by their own monitor both when added and when drained.
     */
    private val pending = mutableListOf<String>()

    fun event(event: Event, data: EventData) {
        if (!settingsManager.settings.value.statistics.enabled) return
        // Each line holds the current instant, the event's class name without package and with
        // nested-class separators as dots, the event and its data; for example, a class
        // a.b.Outer$Inner gives Outer.Inner.
        synchronized(pending) { pending += "${Instant.now()} ${event.javaClass.name.substringAfterLast('.').replace('$', '.')}.$event $data" }
    }

    fun whatsNew(action: EventAction, generator: EventGenerator, tool: Any?, source: EventSource? = null) {
        // A feed item is described by its tool type and build. Any other value, even null, is
        // logged through its text as the version.
        val what = if (tool is ApplicationManagerModelRemoteFeedItem) EventData.Tool(tool.applicationType) + EventData.Build(tool.build)
        else EventData("version" to tool.toString())
        // When a source is given, it is added under its own event key; otherwise an empty
        // EventData leaves the sum unchanged.
        event(Counters.UI.Notifications, what + action + generator + (source?.let { EventData(it.eventKey to it) } ?: EventData()))
    }

    fun whatsNewInstall(tool: ApplicationManagerModelRemoteFeedItem) = whatsNew(EventAction.Install, EventGenerator.Mouse, tool)

    fun whatsNewUpdateClicked(tool: ApplicationManagerModelRemoteFeedItem) = whatsNew(EventAction.Install, EventGenerator.Mouse, tool)

    fun whatsNewDismissed(tool: ApplicationManagerModelRemoteFeedItem) = whatsNew(EventAction.Close, EventGenerator.Mouse, tool)

    fun sendAnalyticEvents() {
        // Runs the flush in GlobalScope, so the caller does not wait and the write is tied to no
        // caller's cancellation.
        GlobalScope.launch { flush() }
    }

    // Counts the visit, then opens the address.
    fun navigateTo(navigator: Navigator, url: String, data: EventData?) {
        // The event is recorded before the address is opened.
        event(Counters.UI.LinkVisit, EventData("url" to url) + (data ?: EventData()))
        osIntegrationManager.openUrl(url)
    }

    // Writes what is pending, then opens the event log.
    suspend fun openEventLog() {
        // Flushing first makes the opened file include every event queued so far.
        flush()
        osIntegrationManager.openPath(eventLog.path)
    }

    suspend fun forcedDumpJBAnalytics() = flush()

    suspend fun shutdown() = flush()

    fun flush() {
        // Copies and clears under the lock, so events added during the write go to the next flush
        // and none is written twice.
        val lines = synchronized(pending) { pending.toList().also { pending.clear() } }
        if (lines.isEmpty()) return
        eventLog.parentFile.mkdirs()
        // Appends, so the log grows across runs; every line ends in a newline, so later appends
        // start on fresh lines.
        eventLog.appendText(lines.joinToString("\n", postfix = "\n"))
    }
}
