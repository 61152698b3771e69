/*
 * Checks that the program's persistent managers keep their state across new instances, and that
 * several smaller services behave as their test names say. Every test first points app.data at its
 * own temporary folder, so a manager created again inside a test reads back what the first one
 * wrote, which is how a restart is modelled. One test starts the demo program as a separate JVM
 * and waits for its log. Another drives the snackbar manager against a Compose SnackbarHostState.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.Freshness
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager
import com.jetbrains.toolbox.manager.ToolFreshnessManager
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import androidx.compose.material.SnackbarHostState
import compose.SnackbarManagerImpl
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.SpaceAccountProvider
import org.junit.Assert.assertEquals
import unnamed.space
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.time.LocalDate

class StateTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun dataFolder() {
        // Runs before each test, so every manager built in the test uses this folder.
        System.setProperty("app.data", folder.root.path)
    }

    @Test
    fun `settings, storage and the agreement survive a restart`() {
        // The changes go only through the managers' flows, and fresh instances below must read
        // them back from disk.
        SettingsManager().settings.update { it.copy(ui = it.ui.copy(theme = Theme.Dark)).markProjectFavorite("/p", true) }
        StorageManager().storage.update { it.copy(selectedMainPageTab = Tab.Projects) }
        EndUserAgreementManager().accepted = true

        val settings = SettingsManager().settings.value
        assertEquals(Theme.Dark, settings.ui.theme)
        assertTrue(settings.projects.getValue("/p").favorite)
        assertEquals(Tab.Projects, StorageManager().storage.value.selectedMainPageTab)
        assertTrue(EndUserAgreementManager().accepted)
    }

    @Test
    fun `freshness only moves forward, and only for a tool released lately`() {
        val manager = ToolFreshnessManager()
        // Released today, so the item counts as lately released.
        val fresh = feedItem(LocalDate.now().toString())
        assertEquals(Freshness.Unseen, manager.getFreshnessPeriodFor(fresh)?.freshness)
        // After Explored, Revealed is refused, so freshness never moves back to it.
        manager.upgradeFreshness(fresh, Freshness.Explored)
        assertFalse(manager.canUpgradeFreshness(fresh, Freshness.Revealed))
        // A new manager reads the stored freshness.
        assertEquals(Freshness.Explored, ToolFreshnessManager().getFreshnessPeriodFor(fresh)?.freshness)
        // An item released in 2001 is not fresh.
        assertFalse(manager.isFresh(feedItem("2001-01-01")))
    }

    @Test
    fun `an event reaches the event log only while statistics are allowed`() = runBlocking {
        val settings = SettingsManager()
        val statistics = StatisticsManager(settings, OSIntegrationManager())
        // Statistics are not yet allowed, so this event must not be logged.
        statistics.event(Counters.UI.Tools, EventAction.UpdateAll + EventGenerator.Mouse)
        settings.settings.update { it.copy(statistics = it.statistics.copy(enabled = true)) }
        statistics.event(Counters.UI.Projects, EventAction.Launch + EventGenerator.Keyboard)
        // Shutting down writes pending events before the log is read.
        statistics.shutdown()
        val log = statistics.eventLog.readLines()
        assertEquals(1, log.size)
        // The log line names the counter and the action's parts, as in
        // action=Launch,generator=Keyboard.
        assertTrue(log[0], log[0].contains("Counters.UI.Projects action=Launch,generator=Keyboard"))
    }

    @Test
    fun `a second code-hosting login with one address keeps one provider`() {
        val accounts = AccountManager()
        accounts.space("https://code.example.com")
        // The same address twice must not add a second provider.
        accounts.space("https://code.example.com")
        assertEquals(1, accounts.providers.value.filterIsInstance<SpaceAccountProvider>().size)
    }

    @Test
    fun `the started program writes its log into the data folder's logs`() {
        val log = File(folder.root, "logs/tools-manager.log")
        // Starts the demo's main class in a child JVM with this test's class path and java binary.
        // Output is discarded, so the child never blocks on a full pipe.
        val program = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "-cp", System.getProperty("java.class.path"), "com.jetbrains.toolbox.demo.MainKt")
            .apply { environment()["APP_DATA"] = folder.root.path }.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        try {
            // Polls up to 600 times at 100 ms, about 60 seconds. Because repeat is inline, return
            // leaves the whole test, and the finally block still ends the child.
            repeat(600) { if (log.length() > 0) return; Thread.sleep(100) }
            fail("The program wrote no log into ${log.parent}")
        } finally {
            program.destroyForcibly()
        }
    }

    @Test
    fun `a snackbar whose caller was cancelled while it showed shows again, and answers that its action was taken`() = runBlocking {
        val snackbars = SnackbarManagerImpl(StatisticsManager(SettingsManager(), OSIntegrationManager()))
        val host = SnackbarHostState().also(snackbars::connect)
        // The first caller's snackbar, which is cancelled once it shows.
        val shown = launch { snackbars.showSnackbar(SnackbarInfo.statisticsWasSent()) }
        // Yields until the host displays the snackbar.
        while (host.currentSnackbarData == null) yield()
        shown.cancelAndJoin()
        // A second request after the cancel must be shown again.
        val again = async { snackbars.showSnackbar(SnackbarInfo.statisticsWasSent()) }
        withTimeout(10_000) { while (host.currentSnackbarData == null) yield() }
        host.currentSnackbarData!!.performAction()
        // Taking the action makes showSnackbar return true.
        assertEquals(true, again.await())
    }

    private fun feedItem(released: String) =
        ApplicationManagerModelRemoteFeedItem.fromFeedItem(RemoteFeedItem(applicationType = "tool", released = released))
}
