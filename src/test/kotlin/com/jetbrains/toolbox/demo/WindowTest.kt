/*
 * Drives the program's full Compose window in a compose test rule, using the stub feed server and
 * the per-test data folder that FeedServerRule supplies. window() wires a ToolboxWindow from real
 * managers, and show() puts its content into the rule with a chosen start screen and an optional
 * display density. Tests find nodes by tag, text or role and click them, send AWT key events
 * straight to the window's handlers through press, and wait on manager state or files with
 * settled, appears and disappears. The test clock is moved by hand after most steps, so that
 * animations and delayed UI steps finish before the next check.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.datamodel.Theme
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import org.junit.Assert.assertTrue
import org.junit.Assert.assertEquals
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.EndUserAgreementManager
import com.jetbrains.toolbox.FeedServerRule
import com.jetbrains.toolbox.FeedjetManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.ResourceLoader
import com.jetbrains.toolbox.ThemeManagerImpl
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager
import com.jetbrains.toolbox.enterprise.EnterpriseInvitationManager
import com.jetbrains.toolbox.manager.ProjectsManager
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager
import com.jetbrains.toolbox.manager.ToolFreshnessManager
import compose.SnackbarManagerImpl
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import navigation.Screen
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import com.jetbrains.toolbox.i18n.i18n
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertFalse
import java.awt.Frame
import java.awt.event.WindowEvent
import javax.swing.SwingUtilities
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import com.jetbrains.toolbox.datamodel.ProxySettings
import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.enterprise.MachineConfig
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.awt.event.InputEvent.CTRL_DOWN_MASK
import java.awt.event.KeyEvent.VK_2
import java.awt.event.KeyEvent.VK_TAB
import java.awt.event.KeyEvent.VK_N
import java.awt.event.KeyEvent.VK_H
import java.awt.event.KeyEvent.VK_U
import java.awt.event.InputEvent.ALT_DOWN_MASK
import java.awt.event.InputEvent.SHIFT_DOWN_MASK
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isPopup
import com.jetbrains.toolbox.datamodel.GraphicsApi
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import com.jetbrains.toolbox.accounts.AuthState
import unnamed.jba
import unnamed.enterprise
import androidx.compose.ui.test.performScrollTo
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.Build
import java.awt.event.KeyEvent.VK_D
import java.awt.event.KeyEvent.VK_DELETE
import java.awt.event.KeyEvent.VK_DOWN
import java.io.File
import java.awt.event.KeyEvent.VK_COMMA
import java.awt.event.KeyEvent.VK_ESCAPE
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.update
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.click
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assert
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

class WindowTest {
    /**
     * Not a rule on its own: the chain below orders it around the compose rule.
     */
    private val server = FeedServerRule()
    private val rule = createComposeRule()

    /**
     * The server and data folder exist before the compose rule starts and are removed only after
     * it ends.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(rule)

    /**
     * A new SettingsManager pointed at the stub server on each call.
     */
    private fun settings() = server.settings()

    /**
     * Keeps two builds per channel, so an update leaves a rollback.
     */
    private fun keepingPreviousVersion() = settings().apply { updateSettingsAndWrite { it.copy(channelHistory = 2) } }

    /**
     * Builds the window from real managers. The agreement is accepted by default, so tests start
     * past the agreement screen unless they pass their own manager.
     */
    private fun window(
        applicationManager: ApplicationManager,
        storageManager: StorageManager = StorageManager(),
        endUserAgreementManager: EndUserAgreementManager = EndUserAgreementManager().apply { accepted = true },
        settingsManager: SettingsManager = settings(),
        onShown: () -> Unit = {},
        onHidden: () -> Unit = {},
        proposals: Boolean = false,
    ): ToolboxWindow {
        // Unless the test wants the proposal flow, proposals.json is written, naming notes, before
        // any manager in the window is built.
        if (!proposals) com.jetbrains.toolbox.StandardPaths.file("proposals.json").writeText("[\"notes\"]")
        // One statistics manager is shared by the window and its snackbar manager, so events from
        // both reach one log.
        val statisticsManager = StatisticsManager(settingsManager, OSIntegrationManager())
        if (!proposals) runBlocking { applicationManager.checkForUpdates() } // else the feed comes once the window shows, as in main()
        val accountManager = AccountManager()
        // The first ProjectsManager follows the projects in settings and reads recent projects
        // from the application manager. The second starts with an empty list.
        return ToolboxWindow(
            onShown, onHidden, ThemeManagerImpl(settingsManager), applicationManager,
            ProjectsManager(settingsManager.settings.map { it.projects }) { applicationManager.recentProjects() }, ProjectsManager { emptyList() },
            accountManager, UpdateManager(applicationManager), ApplicationDiskUsage(applicationManager), OSIntegrationManager(),
            SnackbarManagerImpl(statisticsManager), settingsManager, storageManager, FeedjetManager(applicationManager),
            endUserAgreementManager, ResourceLoader(), statisticsManager, EnterpriseConfigManager(accountManager),
            EnterpriseInvitationManager(), ToolFreshnessManager(),
        )
    }

    private fun show(window: ToolboxWindow, screen: Screen = Screen.Main, focusListener: ToolboxWindowFocusListener? = null, density: Float? = null): ToolboxWindow.ComposeApplicationWindow {
        // A ComposeWindow that is never shown. It gives the content its key handlers, which press
        // then calls directly.
        val applicationWindow = ToolboxWindow.ComposeApplicationWindow(ComposeWindow(), focusListener)
        rule.setContent {
            // A given density overrides the current one. For example, 0.75f lays out the window as
            // at a display scale of 75 percent.
            CompositionLocalProvider(LocalDensity provides (density?.let { Density(it) } ?: LocalDensity.current)) {
                // The registry allows saving any value.
                window.ToolboxWindowContent(SaveableStateRegistry(null) { true }, screen, applicationWindow)
            }
        }
        // Five seconds of test time lets the first screen's animations and delayed steps finish.
        rule.mainClock.advanceTimeBy(5000)
        return applicationWindow
    }

    /**
     * Waits up to 10 seconds for at least one node to match.
     */
    private fun appears(matcher: SemanticsMatcher) = rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Waits up to 10 seconds until no node matches.
     */
    private fun disappears(matcher: SemanticsMatcher) = rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isEmpty() }

    // A snackbar goes after a few seconds: the clock steps one frame at a time so that it is seen while it shows
    private fun snackbarShows(matcher: SemanticsMatcher) {
        // Automatic advancing would skip the snackbar's short life, so the clock only moves by one
        // frame per poll and is restored after.
        rule.mainClock.autoAdvance = false
        rule.waitUntil(10_000) { rule.mainClock.advanceTimeByFrame(); rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        rule.mainClock.autoAdvance = true
    }

    // Notes and Sketch installed, Sketch's licence accepted first
    private fun installNotesAndSketch(applicationManager: ApplicationManager) = runBlocking {
        // Notes goes first, and the consent for Sketch is recorded before its install.
        applicationManager.installApplication("notes", "110")
        // single fails unless the feed has exactly one Sketch item.
        applicationManager.acceptLicenseAgreement(applicationManager.feed.value.items.single { it.applicationType == "sketch" }.licenseAgreement)
        applicationManager.installApplication("sketch", "200")
    }

    private fun settled(condition: () -> Boolean) {
        rule.waitUntil(30_000) { runCatching(condition).getOrDefault(false) } // a tool that is not listed yet is not settled
        // One more second of test time lets the UI catch up with the state that was just seen.
        rule.mainClock.advanceTimeBy(1000)
    }

    /**
     * Both conditions are needed: clickable rows have a click action but no Button role.
     */
    private val isButton = hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)

    private fun buttons() = rule.onAllNodes(isButton)

    private fun ToolboxWindow.ComposeApplicationWindow.press(key: Int, modifiers: Int = 0) {
        // A key press with no key character, time 0 and a throwaway window as source.
        val event = java.awt.event.KeyEvent(ComposeWindow(), java.awt.event.KeyEvent.KEY_PRESSED, 0, modifiers, key, java.awt.event.KeyEvent.CHAR_UNDEFINED)
        // The main handler runs only when the preview handler does not consume the event, as in
        // normal dispatch.
        rule.runOnIdle { onPreviewKeyEvent(KeyEvent(event)) || onKeyEvent(KeyEvent(event)) }
        // Three seconds of test time lets the screen change that the hotkey starts finish.
        rule.mainClock.advanceTimeBy(3000)
    }

    // Waits for the tool, then lets the window drop its progress bar (an endless animation for an unknown size)
    private fun installing(applicationManager: ApplicationManager, applicationType: String) = settled { applicationManager.state.value.let { it.local + it.auto }.let { tools ->
            tools.any { it.feedItem.applicationType == applicationType && it.isInstalled } && tools.all { it.progress == null }
        } }

    @Test
    fun `the tools tab lists the feed's tools and its install button installs one, also at a display scale of 75 percent`() {
        val applicationManager = ApplicationManager(settings())
        // Draws the window at a display scale of 75 percent.
        show(window(applicationManager), density = 0.75f)
        rule.onNodeWithTag("Web Docs").assertExists()
        // The first clickable child of the Notes row is its install button.
        rule.onNodeWithTag("Notes").onChildren().filter(hasClickAction()).onFirst().performClick()
        installing(applicationManager, "notes")
    }

    @Test
    fun `the main menu opens settings, where the theme and language choices are saved and followed`() {
        val applicationManager = ApplicationManager(settings())
        val window = window(applicationManager)
        show(window)
        // The first button on the main screen opens the main menu.
        buttons().onFirst().performClick()
        rule.mainClock.advanceTimeBy(1000)
        // The settings entry is found by its hotkey label.
        rule.onNodeWithText("CtrlComma", substring = true).performClick()
        rule.mainClock.advanceTimeBy(3000)
        rule.onNodeWithText("Dark").performClick()
        rule.mainClock.advanceTimeBy(1000)
        // A new SettingsManager reads the file, which shows the theme was saved.
        assertEquals(Theme.Dark, SettingsManager().settings.value.ui.theme)
        assertTrue(window.themeManager.isDarkTheme())
        rule.onNodeWithText("English").performClick()
        rule.mainClock.advanceTimeBy(1000)
        rule.onNodeWithText("Deutsch").performClick()
        rule.mainClock.advanceTimeBy(1000)
        assertEquals("de", SettingsManager().settings.value.ui.language)
        // The translations follow the saved language at once.
        assertEquals("de", i18n.locale.language)
    }

    @Test
    fun `the first run asks for the end-user agreement, and accepting it saves the choices and opens the tools`() {
        // Not accepted, so the agreement screen shows first.
        val endUserAgreementManager = EndUserAgreementManager()
        show(window(ApplicationManager(settings()), endUserAgreementManager = endUserAgreementManager))
        // The main tabs stay hidden while the agreement shows.
        rule.onNodeWithText("Tools").assertDoesNotExist()
        // The first switch on the agreement screen turns statistics on, as the check below
        // expects.
        rule.onAllNodes(isToggleable()).onFirst().performClick()
        // The first button accepts the agreement.
        buttons().onFirst().performClick()
        rule.mainClock.advanceTimeBy(3000)
        assertTrue(EndUserAgreementManager().accepted)
        assertTrue(SettingsManager().settings.value.statistics.enabled)
        rule.onNodeWithText("Tools").assertExists()
    }

    @Test
    fun `the hotkeys open settings, go back and switch the main tab, also once the window was closed and shown again`() {
        val storageManager = StorageManager()
        val applicationWindow = show(window(ApplicationManager(settings()), storageManager))
        val frame = applicationWindow.window!!
        // The window closing event is dispatched on the event thread and waited for.
        SwingUtilities.invokeAndWait { frame.dispatchEvent(WindowEvent(frame, WindowEvent.WINDOW_CLOSING)) } // hidden, kept for reuse
        applicationWindow.press(VK_COMMA, CTRL_DOWN_MASK)
        rule.onNodeWithText("Dark").assertExists()
        // Shift turns Esc into a different key combination, so settings stay open.
        applicationWindow.press(VK_ESCAPE, SHIFT_DOWN_MASK) // not the back hotkey
        rule.onNodeWithText("Dark").assertExists()
        applicationWindow.press(VK_ESCAPE)
        rule.onNodeWithText("Dark").assertDoesNotExist()
        // Ctrl+2 selects the projects tab, and the choice is stored.
        applicationWindow.press(VK_2, CTRL_DOWN_MASK)
        rule.waitUntil(10_000) { StorageManager().storage.value.selectedMainPageTab == Tab.Projects }
    }

    @Test
    fun `an install that needs consent opens the licence agreement, whose accept records it and installs`() {
        val applicationManager = ApplicationManager(settings())
        show(window(applicationManager))
        // The install waits for consent, so it runs outside the test thread.
        GlobalScope.launch { applicationManager.installApplication("sketch", "200") }
        appears(isToggleable())
        // The accept button stays disabled until the licence's switch is on.
        buttons().onFirst().assertIsNotEnabled()
        rule.onAllNodes(isToggleable()).onFirst().performClick()
        buttons().onFirst().performClick()
        installing(applicationManager, "sketch")
    }

    @Test
    fun `a proposed install waits for the end-user agreement, then opens its screen, which installs the tool`() {
        val applicationManager = ApplicationManager(settings())
        // The agreement is not yet accepted, and proposals.json is not written, so the notes
        // proposal comes from the feed.
        show(window(applicationManager, endUserAgreementManager = EndUserAgreementManager(), proposals = true))
        // The feed is read after the window shows.
        runBlocking { applicationManager.checkForUpdates() }
        rule.mainClock.advanceTimeBy(3000)
        // Accepting the agreement lets the waiting proposal open.
        rule.onAllNodes(isToggleable()).onFirst().performClick()
        buttons().onFirst().performClick()
        // The tools tab goes while the proposal screen shows.
        disappears(hasText("Tools"))
        // The proposal's first button installs the tool, and the main screen comes back
        // afterwards.
        buttons().onFirst().performClick()
        installing(applicationManager, "notes")
        appears(hasText("Tools"))
    }

    @Test
    fun `an enterprise invitation in the data folder opens its proposal, whose accept keeps the configuration, also after a restart, and shows the enterprise banner`() {
        val window = invitedWindow()
        // The first button accepts the invitation.
        buttons().onFirst().performClick()
        // The configuration kept matches the invitation file's two fields.
        rule.waitUntil(10_000) { window.enterpriseConfigManager.solidConfig.value == MachineConfig("Example Company", "https://tools.example.com") }
        assertTrue(window.accountManager.enterprise != null)
        appears(hasText("Example Company"))
        // A new AccountManager and EnterpriseConfigManager read the kept configuration, as after a
        // restart.
        val restarted = AccountManager()
        assertEquals(window.enterpriseConfigManager.solidConfig.value, EnterpriseConfigManager(restarted).solidConfig.value)
        assertTrue(restarted.enterprise != null)
    }

    @Test
    fun `an enterprise invitation declined leaves no configuration`() {
        val window = invitedWindow()
        // The second button declines.
        buttons()[1].performClick()
        disappears(hasText("Example Company"))
        assertEquals(null, window.enterpriseConfigManager.solidConfig.value)
    }

    private fun invitedWindow(): ToolboxWindow {
        // The invitation is read from this file in the data folder when the window starts.
        com.jetbrains.toolbox.StandardPaths.file("enterprise-invitation.properties").writeText("companyName=Example Company\nserverUrl=https://tools.example.com\n")
        val window = window(ApplicationManager(settings()))
        show(window)
        appears(hasText("Example Company"))
        return window
    }

    @Test
    fun `a long settings job shows the modal action screen until it ends`() {
        val window = window(ApplicationManager(settings()))
        show(window)
        val done = CompletableDeferred<Unit>()
        // The job stays suspended until done completes, and the modal screen must show for that
        // whole time.
        GlobalScope.launch { window.settingsManager.modalAction("Moving the tools") { done.await() } }
        appears(hasText("Moving the tools"))
        // Once the job ends, the main screen comes back.
        done.complete(Unit)
        appears(hasText("Tools"))
    }

    @Test
    fun `a proxy that asks for credentials shows a snackbar, whose action turns the proxy off and whose dismissal opens the proxy settings`() {
        val proxy = ServerSocket(0)
        // Reads each request, then answers 407 with a Basic challenge, so every request through
        // the proxy needs credentials.
        thread {
            while (!proxy.isClosed) runCatching {
                proxy.accept().use { socket ->
                    socket.getInputStream().read(ByteArray(4096))
                    socket.getOutputStream().write("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"proxy\"\r\nContent-Length: 0\r\n\r\n".toByteArray())
                }
            }
        }
        val settingsManager = settings()
        val applicationManager = ApplicationManager(settingsManager)
        show(window(applicationManager, settingsManager = settingsManager))
        // The proxy is switched on after the window shows, so only the next feed read uses it.
        settingsManager.updateSettingsAndWrite { it.copy(proxy = ProxySettings(ProxyType.HTTP, true, "localhost", proxy.localPort)) }
        runBlocking { applicationManager.checkForUpdates() }
        // Edit settings is the dismissal, and it opens the proxy settings, which show the proxy
        // host.
        appears(hasText("Edit settings"))
        rule.onNodeWithText("Edit settings").performClick()
        appears(hasText("localhost"))
        // A second failed read shows the snackbar again, this time to test its action.
        runBlocking { applicationManager.checkForUpdates() }
        appears(hasText("Turn proxy off"))
        rule.onNodeWithText("Turn proxy off").performClick()
        // A new SettingsManager reads the file, which shows the switch-off was saved.
        rule.waitUntil(10_000) { !SettingsManager().settings.value.proxy.enabled }
        proxy.close()
    }

    @Test
    fun `a host typed into the proxy's bypass hosts is saved and connects directly`() {
        val proxy = ServerSocket(0)
        // Accepts and closes every connection at once, so any read through this proxy fails.
        thread { while (!proxy.isClosed) runCatching { proxy.accept().close() } }
        val settingsManager = settings().apply { updateSettingsAndWrite { it.copy(proxy = ProxySettings(ProxyType.HTTP, true, "localhost", proxy.localPort)) } }
        val applicationManager = ApplicationManager(settingsManager)
        // The feed is emptied, so a later non-empty feed can only come from a direct read.
        applicationManager.feed.value = com.jetbrains.toolbox.Feed()
        // Settings open directly at the proxy fields.
        show(window(applicationManager, settingsManager = settingsManager), Screen.Settings(compose.views.settings.Fields.Proxy))
        // The bypass field is the text field labelled Bypass hosts.
        rule.onNode(hasSetTextAction() and hasText("Bypass hosts")).performTextInput("localhost")
        rule.waitUntil(10_000) { SettingsManager().settings.value.proxy.bypassHosts == "localhost" }
        runBlocking { applicationManager.checkForUpdates() }
        // The feed host is localhost, which is now bypassed, so the read went direct.
        assertTrue(applicationManager.feed.value.items.isNotEmpty())
        proxy.close()
    }

    @Test
    fun `the account card's login link counts the login`() {
        // Statistics are allowed, so the click is logged.
        val settingsManager = settings().apply { updateSettingsAndWrite { it.copy(statistics = it.statistics.copy(enabled = true)) } }
        val window = window(ApplicationManager(settingsManager), settingsManager = settingsManager)
        show(window, Screen.Settings())
        rule.onAllNodes(hasClickAction())[3].performSemanticsAction(SemanticsActions.OnClick) // the card's login link (its label is hidden)
        // Flushing first writes pending events, and the log is read until it holds the login
        // event.
        settled { window.statisticsManager.flush(); window.statisticsManager.eventLog.let { it.isFile && "=Login" in it.readText() } }
    }

    @Test
    fun `the window shows with the graphics API of the settings, and its close button hides it`() {
        val shown = CompletableDeferred<Unit>()
        val hidden = CompletableDeferred<Unit>()
        val settingsManager = settings().apply { updateSettingsAndWrite { it.copy(internal = it.internal.copy(graphicsApi = GraphicsApi.Software)) } }
        val window = window(ApplicationManager(settingsManager), settingsManager = settingsManager, onShown = { shown.complete(Unit) }, onHidden = { hidden.complete(Unit) })
        // The real window is shown here, not the rule's content.
        window.show()
        runBlocking { withTimeout(20_000) { shown.await() } }
        // clearProperty returns the value that was set and removes it, so later tests start
        // without it.
        assertEquals("SOFTWARE", System.clearProperty("skiko.renderApi"))
        // Exactly one visible ComposeWindow is expected: the one just shown.
        val frame = Frame.getFrames().filterIsInstance<ComposeWindow>().single { it.isVisible }
        // The same close event as the title bar's button, sent on the event thread.
        SwingUtilities.invokeAndWait { frame.dispatchEvent(WindowEvent(frame, WindowEvent.WINDOW_CLOSING)) }
        runBlocking { withTimeout(20_000) { hidden.await() } }
        assertFalse(frame.isVisible)
    }

    @Test
    fun `the projects tab lists the tools' projects, a click opens one in its tool, the hotkeys make it a favourite and hide it`() {
        val settingsManager = settings()
        val applicationManager = ApplicationManager(settingsManager)
        val window = window(applicationManager, settingsManager = settingsManager)
        // The install runs before the window shows, so the tool is listed from the start.
        runBlocking { applicationManager.installApplication("notes", "110") }
        val project = server.folder.newFolder("alpha")
        // The notes config folder gets a recent-projects file naming the alpha folder, and the
        // projects tab reads its entries from there.
        File(applicationManager.configFolder("notes").apply { mkdirs() }, "recentProjects.txt").writeText(project.path)
        val applicationWindow = show(window)
        applicationWindow.press(VK_2, CTRL_DOWN_MASK)
        rule.onNodeWithText("alpha").performClick()
        val launches = File(applicationManager.configFolder("notes"), "launches.log")
        // The launched tool writes the project path into its log.
        rule.waitUntil(10_000) { launches.isFile && launches.readText().trim() == project.path }
        // Down selects the alpha row for the hotkeys below.
        applicationWindow.press(VK_DOWN)
        // Ctrl+D makes the selected project a favourite.
        applicationWindow.press(VK_D, CTRL_DOWN_MASK)
        rule.waitUntil(10_000) { settingsManager.settings.value.projects[project.path]?.favorite == true }
        // Delete hides the project, which leaves the list but stays in settings with hidden set.
        applicationWindow.press(VK_DELETE)
        disappears(hasText("alpha"))
        assertEquals(true, settingsManager.settings.value.projects[project.path]?.hidden)
    }

    @Test
    fun `a hotkey runs the latest form of its action, as the favourite hotkey of a project row that stays selected`() {
        val applicationWindow = ToolboxWindow.ComposeApplicationWindow(ComposeWindow(), null)
        // State read inside the content, so a change recomposes it.
        var favorite by androidx.compose.runtime.mutableStateOf(false)
        rule.setContent {
            androidx.compose.runtime.CompositionLocalProvider(LocalApplicationWindow provides applicationWindow) {
                // Each composition captures the current value. The first press sets favorite to
                // true, the content recomposes with a new action, and the second press sets it
                // back to false. An action kept from the first composition would set true twice.
                val current = favorite
                compose.jewel.HotkeyEffect(compose.navigation.projectAddToFavorites) { favorite = !current }
            }
        }
        // Both presses use Ctrl+D, the hotkey that HotkeyEffect registers.
        applicationWindow.press(VK_D, CTRL_DOWN_MASK)
        applicationWindow.press(VK_D, CTRL_DOWN_MASK)
        assertFalse(favorite)
    }

    @Test
    fun `a link opens its address through the desktop's opener`() {
        val opened = File(server.folder.root, "opened.txt")
        // A shell script that appends its first argument to opened.txt.
        val opener = File(server.folder.root, "opener.sh").apply { writeText("#!/bin/sh\necho \"\$1\" >> '$opened'\n"); setExecutable(true) }
        // The opener now points at this script instead of the value set before each test.
        System.setProperty("app.opener", opener.path)
        show(window(ApplicationManager(settings())), Screen.ThirdParty)
        rule.onNodeWithText("jsoup").performClick()
        // readText throws until the file exists, and settled counts a throw as not settled.
        settled { opened.readText().trim() == "https://jsoup.org" }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `a mouse click on a project row while the filter holds text opens it, and the filter clears`() {
        val applicationManager = ApplicationManager(settings())
        val window = window(applicationManager)
        runBlocking { applicationManager.installApplication("notes", "110") }
        val project = server.folder.newFolder("alpha")
        File(applicationManager.configFolder("notes").apply { mkdirs() }, "recentProjects.txt").writeText(project.path)
        // Ctrl+2 selects the projects tab.
        show(window).press(VK_2, CTRL_DOWN_MASK)
        // Typing alp leaves alpha in the list.
        rule.onNode(hasSetTextAction()).performTextInput("alp")
        // A real mouse click, not a semantics action.
        rule.onNodeWithText("alpha").performMouseInput { click() }
        rule.mainClock.advanceTimeBy(4000)
        settled { File(applicationManager.configFolder("notes"), "launches.log").readText().trim() == project.path }
        // The filter is empty again once the project opens.
        appears(hasSetTextAction() and hasText(""))
    }

    @Test
    fun `decline on the end-user agreement ends the program off the event thread`() {
        val exit = CompletableDeferred<Boolean>()
        // Allows every action but records whether exit was requested on the event thread, then
        // throws so the JVM keeps running.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(permission: java.security.Permission) = Unit
            override fun checkExit(status: Int) {
                exit.complete(SwingUtilities.isEventDispatchThread())
                throw SecurityException("The test goes on")
            }
        })
        try {
            show(window(ApplicationManager(settings()), endUserAgreementManager = EndUserAgreementManager()))
            // The second button declines the agreement.
            buttons()[1].performClick()
            // false means exit was called from another thread.
            assertFalse(runBlocking { withTimeout(10_000) { exit.await() } })
        } finally {
            // Restores the default, so later tests can exit normally.
            System.setSecurityManager(null)
        }
    }

    @Test
    fun `a hotkey pressed in the focused filter types nothing`() {
        val applicationWindow = show(window(ApplicationManager(settings())))
        // The filter has the focus and holds text.
        rule.onNode(hasSetTextAction()).performTextInput("al")
        applicationWindow.press(VK_2, CTRL_DOWN_MASK)
        // The key-typed event that follows Ctrl+2, carrying the character 2.
        val typed = java.awt.event.KeyEvent(ComposeWindow(), java.awt.event.KeyEvent.KEY_TYPED, 0, CTRL_DOWN_MASK, java.awt.event.KeyEvent.VK_UNDEFINED, '2')
        // The preview handler consumes it, so the character never reaches the field.
        assertTrue(rule.runOnIdle { applicationWindow.onPreviewKeyEvent(KeyEvent(typed)) })
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `typing in the search field filters the tools, and Esc empties it`() {
        show(window(ApplicationManager(settings())))
        // Only Sketch matches this text.
        rule.onNode(hasSetTextAction()).performTextInput("sketch")
        rule.mainClock.advanceTimeBy(1000)
        rule.onNodeWithTag("Notes").assertDoesNotExist()
        rule.onNodeWithTag("Sketch").assertExists()
        // Esc in the field empties it, so every tool shows again.
        rule.onNode(hasSetTextAction()).performKeyInput { pressKey(Key.Escape) }
        rule.mainClock.advanceTimeBy(1000)
        rule.onNodeWithTag("Notes").assertExists()
    }

    // The update is staged, and its loader (an endless animation) is gone
    private fun updated(window: ToolboxWindow) = settled {
        // The update is staged under update/1.1 in the data folder.
        File(server.folder.root, "update/1.1/descriptor.properties").isFile && !window.updateManager.status.value.updateRunning
    }

    @Test
    fun `a newer version of the program is offered, and its hotkey runs the update`() {
        val window = window(ApplicationManager(settings()))
        // Ctrl+Shift+N runs the update.
        show(window).press(VK_N, CTRL_DOWN_MASK or SHIFT_DOWN_MASK)
        updated(window)
    }

    @Test
    fun `what's new in the latest version shows its notes, and its button runs the update`() {
        val window = window(ApplicationManager(settings()))
        // The screen takes the status as it is when built, so the update must already be known.
        rule.waitUntil(10_000) { window.updateManager.status.value.updateAvailable }
        // Opens directly on the program's what's new screen.
        show(window, Screen.WhatsNewInApp(window.updateManager.status.value))
        rule.onNodeWithText("What is new in this version.", substring = true).assertExists()
        // The last button runs the update.
        buttons().onLast().performClick()
        updated(window)
    }

    @Test
    fun `the gift icon opens what's new in the running version`() {
        val applicationManager = ApplicationManager(settings())
        val window = window(applicationManager)
        // The feed's entries for the program get the running version, so its what's new is for
        // this build.
        applicationManager.feed.value = applicationManager.feed.value.let { feed -> feed.copy(self = feed.self.map { it.copy(version = Build.version) }) }
        rule.waitUntil(10_000) { window.updateManager.status.value.currentFeedItem != null }
        show(window)
        // The first button is the gift icon.
        buttons().onFirst().performClick()
        rule.mainClock.advanceTimeBy(3000)
        rule.onNodeWithText("What is new in this version.", substring = true).assertExists()
    }

    @Test
    fun `the third-party screen lists the libraries this build uses`() {
        show(window(ApplicationManager(settings())), Screen.ThirdParty)
        rule.onNodeWithText("jsoup").assertExists()
        rule.onNodeWithText("proxy-vole").assertExists()
    }

    @Test
    fun `the open-with menu makes another tool the project's default`() {
        val settingsManager = settings()
        val applicationManager = ApplicationManager(settingsManager)
        val window = window(applicationManager, settingsManager = settingsManager)
        installNotesAndSketch(applicationManager)
        val project = server.folder.newFolder("alpha")
        File(applicationManager.configFolder("notes").apply { mkdirs() }, "recentProjects.txt").writeText(project.path)
        show(window).press(VK_2, CTRL_DOWN_MASK)
        // The first button in the project row opens the open-with menu.
        rule.onNodeWithText("alpha", substring = true).onChildren().filter(isButton).onFirst().performClick()
        rule.mainClock.advanceTimeBy(1000)
        // Picking Sketch makes it the project's default tool.
        rule.onNodeWithText("Sketch").performClick()
        rule.waitUntil(10_000) { settingsManager.settings.value.projects[project.path]?.defaultOpenItem?.applicationId == "sketch" }
    }

    private fun notes(applicationManager: ApplicationManager) =
        (applicationManager.state.value.local + applicationManager.state.value.manual).single { it.feedItem.applicationType == "notes" }

    private fun notesSettledAt(applicationManager: ApplicationManager, build: String) =
        settled { notes(applicationManager).feedItem.build == build && notes(applicationManager).progress == null }

    private fun menu(tool: String, item: Int) {
        // The last button in a tool's row opens its menu.
        rule.onNodeWithTag(tool).onChildren().filter(isButton).onLast().performClick()
        rule.mainClock.advanceTimeBy(1000)
        // Only clickable nodes inside the popup are menu items. A negative index picks the last
        // one.
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(isPopup())).let { items -> if (item < 0) items.onLast() else items[item] }.performClick()
        rule.mainClock.advanceTimeBy(1000)
    }

    @Test
    fun `an installed tool's row launches it, and its update button updates it`() {
        val applicationManager = ApplicationManager(settings())
        val window = window(applicationManager)
        runBlocking { applicationManager.installApplication("notes", "100") }
        show(window)
        // Clicking the row of an installed tool launches it.
        rule.onNodeWithTag("Notes").performClick()
        rule.waitUntil(10_000) { File(applicationManager.configFolder("notes"), "launches.log").isFile }
        // The first button in the row is the update button, because 110 is pending.
        rule.onNodeWithTag("Notes").onChildren().filter(isButton).onFirst().performClick()
        notesSettledAt(applicationManager, "110")
    }

    @Test
    fun `an installed tool's child items show under it, and a click opens one through the tool`() {
        val applicationManager = ApplicationManager(settings())
        val window = window(applicationManager)
        runBlocking { applicationManager.installApplication("notes", "110") }
        show(window)
        // Journal is a child item listed under the notes row.
        rule.onNodeWithTag("Journal").performClick()
        // The tool is launched with the child item's id.
        settled { File(applicationManager.configFolder("notes"), "launches.log").readText().trim() == "notes-journal" }
    }

    @Test
    fun `the installed tool's menu updates it, rolls it back, and uninstalls it once the dialog is confirmed`() {
        // Keeps the previous build, so the menu can roll back after the update.
        val applicationManager = ApplicationManager(keepingPreviousVersion())
        val window = window(applicationManager)
        runBlocking { applicationManager.installApplication("notes", "100") }
        show(window)
        // In this menu, item 2 updates, item 3 rolls back, and the last item uninstalls.
        menu("Notes", 2)
        notesSettledAt(applicationManager, "110")
        rule.mainClock.advanceTimeBy(1000)
        menu("Notes", 3)
        notesSettledAt(applicationManager, "100")
        rule.mainClock.advanceTimeBy(1000)
        menu("Notes", -1)
        // The last button of the dialog cancels, so notes stays at 100.
        rule.onAllNodes(isButton and hasAnyAncestor(isPopup())).onLast().performClick()
        rule.mainClock.advanceTimeBy(1000)
        assertEquals("100", notes(applicationManager).feedItem.build)
        menu("Notes", -1)
        // The first button of the dialog confirms the uninstall.
        rule.onAllNodes(isButton and hasAnyAncestor(isPopup())).onFirst().performClick()
        settled { applicationManager.state.value.local.isEmpty() }
    }

    @Test
    fun `the keyboard selects an installed tool, and the move hotkey puts it after the next`() {
        val applicationManager = ApplicationManager(settings())
        val window = window(applicationManager)
        installNotesAndSketch(applicationManager)
        // The first tool in the local order before the move.
        val first = applicationManager.state.value.local.first().feedItem.applicationType
        val applicationWindow = show(window)
        // Down selects the first installed tool.
        applicationWindow.press(VK_DOWN)
        // Alt+Shift+Down moves it after the next one. With two tools, the first becomes the last.
        applicationWindow.press(VK_DOWN, ALT_DOWN_MASK or SHIFT_DOWN_MASK)
        rule.waitUntil(10_000) { applicationManager.state.value.local.last().feedItem.applicationType == first }
    }

    @Test
    fun `the available tools group collapses by its header and by the hide hotkey, remembered in storage`() {
        val storageManager = StorageManager()
        val applicationManager = ApplicationManager(settings())
        val window = window(applicationManager, storageManager)
        runBlocking { applicationManager.installApplication("notes", "110") }
        val applicationWindow = show(window)
        rule.onNodeWithTag("Sketch").assertExists()
        // Ctrl+H hides the available group, and the choice is stored.
        applicationWindow.press(VK_H, CTRL_DOWN_MASK)
        rule.onNodeWithTag("Sketch").assertDoesNotExist()
        assertFalse(StorageManager().storage.value.displayAvailableTools)
        // The last button other than the Web Docs entry is the available group's header.
        buttons().filter(hasText("Web Docs", substring = true).not()).onLast().performClick()
        rule.mainClock.advanceTimeBy(1000)
        rule.onNodeWithTag("Sketch").assertExists()
        assertTrue(StorageManager().storage.value.displayAvailableTools)
    }

    @Test
    fun `update all updates every installed tool`() {
        val applicationManager = ApplicationManager(settings())
        val window = window(applicationManager)
        runBlocking { applicationManager.installApplication("notes", "100") }
        // Ctrl+Shift+U updates every installed tool.
        show(window).press(VK_U, CTRL_DOWN_MASK or SHIFT_DOWN_MASK)
        notesSettledAt(applicationManager, "110")
    }

    // Notes 1.0 found in a folder of its own, and a window over it
    private fun detectedNotes(): Pair<ApplicationManager, ToolboxWindow> {
        val folder = server.folder.newFolder("detected")
        // The detected folder is named notes, not after a channel.
        File(folder, "notes").mkdirs()
        File(folder, "notes/descriptor.properties").writeText("applicationType=notes\nname=Notes\nversion=1.0\nbuild=100\n")
        // Tools in this folder are listed as detected ones.
        val settingsManager = settings().apply { updateSettingsAndWrite { it.copy(detectedToolsLocation = folder.path) } }
        val applicationManager = ApplicationManager(settingsManager)
        return applicationManager to window(applicationManager, settingsManager = settingsManager)
    }

    private fun detectedNotesUpdated(applicationManager: ApplicationManager) =
        settled { applicationManager.state.value.manual.any { it.feedItem.build == "110" && it.progress == null } && applicationManager.state.value.local.isEmpty() }

    @Test
    fun `a detected tool is listed and updated in its own folder`() {
        val (applicationManager, window) = detectedNotes()
        show(window)
        // More than one node carries the Notes tag here, so the first is taken. Its first button
        // updates it.
        rule.onAllNodesWithTag("Notes").onFirst().onChildren().filter(isButton).onFirst().performClick()
        detectedNotesUpdated(applicationManager)
    }

    @Test
    fun `accepting the licence of a detected tool's update updates it in its own folder`() {
        val (applicationManager, window) = detectedNotes()
        // Build 110 gets a licence, so the update stops for consent.
        applicationManager.feed.value = applicationManager.feed.value.let { feed ->
            feed.copy(items = feed.items.map { if (it.build == "110") it.copy(licenseAgreement = com.jetbrains.toolbox.datamodel.LicenseAgreement("<p>Terms</p>")) else it })
        }
        // The feed was changed after the manager read it, so the model is refreshed.
        applicationManager.refreshModel()
        show(window)
        rule.onAllNodesWithTag("Notes").onFirst().onChildren().filter(isButton).onFirst().performClick()
        // The licence screen's switch shows up, and accepting it resumes the update.
        appears(isToggleable())
        rule.onAllNodes(isToggleable()).onFirst().performClick()
        buttons().onFirst().performClick()
        detectedNotesUpdated(applicationManager)
    }

    @Test
    fun `an available tool's row opens its overview, whose footer installs it`() {
        val applicationManager = ApplicationManager(settings())
        show(window(applicationManager))
        // Clicking the row of an available tool opens its overview.
        rule.onNodeWithTag("Notes").performClick()
        rule.mainClock.advanceTimeBy(3000)
        rule.onNodeWithText("Notes, a stand-in tool.", substring = true).assertExists()
        // The last button, in the overview's footer, installs the tool.
        buttons().onLast().performClick()
        installing(applicationManager, "notes")
    }

    @Test
    fun `the versions grid installs an older build, also at a display scale of 75 percent`() {
        val applicationManager = ApplicationManager(settings())
        // Opens the versions grid of notes directly, at a display scale of 75 percent.
        show(window(applicationManager), Screen.ToolVersions("notes", "Notes"), density = 0.75f)
        // The grid cell tagged 100 installs build 100.
        rule.onNodeWithTag("100").performClick()
        notesSettledAt(applicationManager, "100")
    }

    @Test
    fun `an installed tool's settings save its custom name and its max heap into its options file, and the heap's reset takes it out`() {
        val applicationManager = ApplicationManager(settings())
        val window = window(applicationManager)
        runBlocking { applicationManager.installApplication("notes", "110") }
        // Opens directly on the settings of the installed notes channel.
        show(window, Screen.InstalledToolSettings(ApplicationIdAndChannel("notes", notes(applicationManager).channelId)))
        // The first button is pressed before the fields are edited.
        buttons().onFirst().performClick()
        rule.mainClock.advanceTimeBy(2000)
        // The first text field holds the custom name.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput("My Notes")
        // The second text field holds the max heap, in megabytes.
        rule.onAllNodes(hasSetTextAction())[1].performTextReplacement("1024")
        // Each field saves once the focus leaves it
        rule.onAllNodes(hasSetTextAction())[2].performClick()
        rule.mainClock.advanceTimeBy(2000)
        settled { notes(applicationManager).name == "My Notes" }
        // The options file sits next to the install folder.
        val options = File(notes(applicationManager).fullPath).parentFile.resolve("user.vmoptions")
        // The heap of 1024 is written as -Xmx1024m.
        settled { options.isFile && options.readText().contains("-Xmx1024m") }
        rule.onNodeWithText("Reset to default").performClick()
        // Reset takes the -Xmx line out of the options file.
        settled { !options.readText().contains("-Xmx") }
        // The field then shows the digits of the tool's default heap.
        rule.onAllNodes(hasSetTextAction())[1].assert(hasText(notes(applicationManager).settingsModel.intellij!!.defaultXmx.filter(Char::isDigit)))
    }

    @Test
    fun `leftover directories are listed with their size, and one is deleted once confirmed`() {
        // A config folder of a tool that is not installed, holding exactly 1000 bytes.
        val leftover = File(server.folder.root, "config/gone").apply { mkdirs(); File(this, "options.xml").writeText("x".repeat(1000)) }
        val window = window(ApplicationManager(settings()))
        // Computed before the screen shows, so the list is already filled.
        window.diskUsage.compute()
        show(window, Screen.LeftoverIDEDirectories())
        // The leftover's size is shown in bytes.
        rule.onNodeWithText("1000 B").assertExists()
        // The first button deletes the leftover, and the first button of the dialog confirms.
        buttons().onFirst().performClick()
        rule.mainClock.advanceTimeBy(1000)
        rule.onAllNodes(isButton and hasAnyAncestor(isPopup())).onFirst().performClick()
        settled { !leftover.exists() }
    }

    @Test
    fun `the installed tool's menu opens what's new in its version, which goes back once the tool is uninstalled`() {
        val applicationManager = ApplicationManager(settings())
        val window = window(applicationManager)
        runBlocking { applicationManager.installApplication("notes", "110") }
        show(window)
        // Item 1 of the installed tool's menu opens what's new in its version.
        menu("Notes", 1)
        rule.mainClock.advanceTimeBy(2000)
        rule.onNodeWithText("Faster search.", substring = true).assertExists()
        // With the tool gone, the screen goes back to the main screen.
        runBlocking { applicationManager.uninstallApplication("notes", notes(applicationManager).channelId) }
        appears(hasText("Tools"))
    }

    private fun whatsNewInNotesUpdate(applicationManager: ApplicationManager, isDetected: Boolean) =
        Screen.WhatsNewInInstalledTool(
            com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem.fromFeedItem(notes(applicationManager).defaultUpdate!!.feedItem),
            ApplicationIdAndChannel("notes", notes(applicationManager).channelId), isDetected,
        )

    @Test
    fun `what's new in a detected tool's update shows its notes, and the footer's button updates the tool in its own folder`() {
        val (applicationManager, window) = detectedNotes()
        // Opens directly on what's new in the detected tool's update.
        show(window, whatsNewInNotesUpdate(applicationManager, isDetected = true))
        rule.onNodeWithText("Faster search.", substring = true).assertExists()
        // The footer's Update button must update the detected folder in place.
        rule.onNodeWithText("Update").performClick()
        detectedNotesUpdated(applicationManager)
    }

    @Test
    fun `the footer's dismiss closes what's new in an installed tool's update`() {
        val applicationManager = ApplicationManager(settings())
        val window = window(applicationManager)
        runBlocking { applicationManager.installApplication("notes", "100") }
        // Opens directly on what's new in the pending update of the local notes.
        show(window, whatsNewInNotesUpdate(applicationManager, isDetected = false))
        rule.onNodeWithText("Dismiss").performClick()
        appears(hasText("Tools"))
    }

    @Test
    fun `settings opened at the shell scripts show the tools section, whose switches are saved`() {
        // Settings open at the shell scripts field, in the tools section.
        show(window(ApplicationManager(settings())), Screen.Settings(compose.views.settings.Fields.ShellScripts))
        val before = SettingsManager().settings.value
        // Every switch is clicked once. The nodes are queried again for each click, because each
        // click can recompose the list.
        rule.onAllNodes(isToggleable()).fetchSemanticsNodes().indices.forEach { rule.onAllNodes(isToggleable())[it].performClick() }
        rule.mainClock.advanceTimeBy(1000)
        val after = SettingsManager().settings.value
        assertTrue(after.tools.updateAllAutomatically)
        assertTrue(after.shellScripts.enabled)
        // Only a change is checked, since the history switch only moves channelHistory away from
        // its previous value.
        assertTrue(after.channelHistory != before.channelHistory)
    }

    @Test
    fun `the tools section removes old builds once confirmed and clears the download cache`() {
        val applicationManager = ApplicationManager(keepingPreviousVersion())
        val window = window(applicationManager)
        // Installing 100 and updating with history 2 leaves an old build behind.
        runBlocking { applicationManager.installApplication("notes", "100"); applicationManager.updateApplication("notes", notes(applicationManager).channelId) }
        // Computed before the screen shows, so the tools section can list the sizes.
        window.diskUsage.compute()
        show(window, Screen.Settings(compose.views.settings.Fields.ShellScripts))
        assertTrue(window.diskUsage.diskUsage.value.oldBuildsBytes > 0)
        // The first node whose text holds this mark opens the removal of old builds, which the
        // first popup button confirms.
        rule.onAllNodes(hasText("•", substring = true)).onFirst().performClick()
        rule.mainClock.advanceTimeBy(1000)
        rule.onAllNodes(isButton and hasAnyAncestor(isPopup())).onFirst().performClick()
        settled { window.diskUsage.diskUsage.value.oldBuildsBytes == 0L }
        // The first node whose text holds this mark clears the download cache.
        rule.onAllNodes(hasText("{<", substring = true)).onFirst().performClick()
        rule.mainClock.advanceTimeBy(1000)
        // The confirmation is clicked only if a popup appears.
        rule.onAllNodes(isButton and hasAnyAncestor(isPopup())).fetchSemanticsNodes().takeIf { it.isNotEmpty() }
            ?.let { rule.onAllNodes(isButton and hasAnyAncestor(isPopup())).onFirst().performClick() }
        settled { window.diskUsage.diskUsage.value.downloadCacheBytes == 0L }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `a tab whose title is hidden takes a mouse click, and the settings' about tab shows the app card's version`() {
        show(window(ApplicationManager(settings())), Screen.Settings())
        // A real mouse click on the second tab, the about tab.
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))[1].performMouseInput { click() }
        rule.mainClock.advanceTimeBy(3000)
        rule.onNodeWithText(Build.version).assertExists()
    }

    @Test
    fun `the tab hotkey opens the settings' about tab, whose app card shows the version`() {
        // Ctrl+Tab switches the settings to the about tab.
        show(window(ApplicationManager(settings())), Screen.Settings()).press(VK_TAB, CTRL_DOWN_MASK)
        rule.onNodeWithText(Build.version).assertExists()
    }

    @Test
    fun `the internal section sets the graphics API, dumps the statistics with a snackbar that is counted, and opens the licences`() {
        // The internal section is on, and statistics are allowed so the dump and the snackbar are
        // logged.
        val settingsManager = settings().apply { updateSettingsAndWrite { it.copy(internal = it.internal.copy(enabled = true), statistics = it.statistics.copy(enabled = true)) } }
        val window = window(ApplicationManager(settingsManager), settingsManager = settingsManager)
        show(window, Screen.Settings())
        // The last button opens the internal section.
        buttons().onLast().performClick()
        rule.mainClock.advanceTimeBy(2000)
        // The graphics API choice starts at Default, and Software is picked from its list.
        rule.onNodeWithText("Default").performClick()
        rule.mainClock.advanceTimeBy(1000)
        rule.onNodeWithText("Software").performClick()
        settled { settingsManager.settings.value.internal.graphicsApi == GraphicsApi.Software }
        // the forced dump's link (its label is hidden) follows the send button
        val clickable = rule.onAllNodes(hasClickAction())
        // The forced dump's link is the clickable node just after the node whose text contains
        // Send analytics events.
        clickable[clickable.fetchSemanticsNodes().indexOfFirst { "Send analytics events" in it.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } } + 1]
            .performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        // The snackbar lasts only a few seconds, so it is caught frame by frame.
        snackbarShows(hasText("written to the event log", substring = true))
        rule.mainClock.advanceTimeBy(10_000) // the snackbar goes, and is counted
        // Flushing first writes pending events, and the log must record the snackbar.
        settled { window.statisticsManager.flush(); "notification=StatisticsWasSent" in window.statisticsManager.eventLog.readText() }
        // Licenses opens the list of libraries.
        rule.onNodeWithText("Licenses").performClick()
        rule.mainClock.advanceTimeBy(3000)
        rule.onNodeWithText("jsoup").assertExists()
    }

    @Test
    fun `the kitchen sink's snackbar button shows a snackbar`() {
        show(window(ApplicationManager(settings())), Screen.KitchenSink)
        // The snackbar button is the second-to-last button, scrolled into view before the click.
        buttons().apply { get(fetchSemanticsNodes().size - 2).performScrollTo().performClick() }
        snackbarShows(hasText(SnackbarInfo.test().legacyMessage))
    }

    @Test
    fun `what's new of an available build installs it from its footer, which then goes`() {
        val applicationManager = ApplicationManager(settings())
        val window = window(applicationManager)
        runBlocking { applicationManager.installApplication("notes", "100") }
        // The feed item of build 110.
        val build = applicationManager.feed.value.items.single { it.build == "110" }
        // Opens directly on what's new in build 110, for the installed notes.
        show(window, Screen.WhatsNewInAvailableTool(com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem.fromFeedItem(build), "notes"))
        buttons().onLast().performClick()
        notesSettledAt(applicationManager, "110")
        // After the install, the footer and its buttons leave the screen.
        disappears(isButton)
    }

    @Test
    fun `an installed tool's settings clear its data location, and once it is uninstalled there the screen goes back`() {
        val applicationManager = ApplicationManager(settings())
        val window = window(applicationManager)
        runBlocking {
            applicationManager.installApplication("notes", "110")
            // Sets notes' data location before the window shows.
            applicationManager.applySettingsModel("notes", "release", notes(applicationManager).settingsModel.copy(intellij = notes(applicationManager).settingsModel.intellij!!.copy(dataLocation = "/tmp/notes-data")))
        }
        show(window, Screen.InstalledToolSettings(ApplicationIdAndChannel("notes", notes(applicationManager).channelId)))
        // The first button is pressed before the data location is shown.
        buttons().onFirst().performClick()
        rule.mainClock.advanceTimeBy(2000)
        rule.onNodeWithText("/tmp/notes-data").assertExists()
        // Clearing removes the path from the screen.
        rule.onNodeWithText("Clear data location").performScrollTo().performClick()
        disappears(hasText("/tmp/notes-data"))
        // Uninstalling from its own settings screen goes back to the main screen.
        rule.onNodeWithText("Uninstall").performScrollTo().performClick()
        appears(hasText("Tools"))
        assertTrue(applicationManager.state.value.local.isEmpty())
    }

    @Test
    fun `the available group's dot for unseen new tools goes once they have been revealed`() {
        val applicationManager = ApplicationManager(settings())
        // The available group starts collapsed in storage.
        val window = window(applicationManager, StorageManager().apply { storage.update { it.copy(displayAvailableTools = false) } })
        // Every item is released today, so all of them count as new and unseen.
        applicationManager.feed.value = applicationManager.feed.value.let { feed -> feed.copy(items = feed.items.map { it.copy(released = java.time.LocalDate.now().toString()) }) }
        // The feed was changed after the manager read it, so the model is refreshed.
        applicationManager.refreshModel()
        val applicationWindow = show(window)
        assertTrue(availableGroupHasDot())
        // Ctrl+H shows the group, which reveals its tools and records their freshness.
        applicationWindow.press(VK_H, CTRL_DOWN_MASK)
        settled { window.toolFreshnessManager.periods.value.isNotEmpty() }
        // Collapsing the group again shows whether the dot is still there.
        applicationWindow.press(VK_H, CTRL_DOWN_MASK)
        assertFalse(availableGroupHasDot())
    }

    // The dot is drawn in the primary colour in the hidden group's header, beside its tool count
    private fun availableGroupHasDot(): Boolean {
        // The header is found by its tool count of 3.
        val header = rule.onNodeWithText("3").fetchSemanticsNode().boundsInRoot
        // The captured image uses root coordinates, the same as boundsInRoot, so the header's
        // bounds index it directly.
        val pixels = rule.onRoot().captureToImage().toPixelMap()
        // Any single pixel within the header's bounds that exactly matches the light theme's
        // primary colour counts as the dot.
        return (header.left.toInt() until header.right.toInt()).any { x ->
            (header.top.toInt() until header.bottom.toInt()).any { y -> pixels[x, y] == jewel.LightTheme.primary }
        }
    }

    @Test
    fun `test what's new keeps the popup while its file dialog has the focus, and shows the HTML file chosen there`() {
        val file = File(server.folder.root, "notes.html").apply { writeText("<p>Release notes under test</p>") }
        var hidden = false
        // The third argument is called when the listener hides the window, so hidden records
        // whether that happened.
        val focusListener = ToolboxWindowFocusListener(false, {}, { hidden = true })
        show(window(ApplicationManager(settings())), Screen.TestWhatsNew(), focusListener)
        // Polls the showing windows every 100 ms until one contains a file chooser.
        thread {
            while (true) {
                val chooser = java.awt.Window.getWindows().filter { it.isShowing }.firstNotNullOfOrNull { fileChooser(it) }
                // On the event thread, the window first loses focus as the dialog would cause.
                // Then the file is chosen and approved.
                if (chooser != null) return@thread SwingUtilities.invokeLater {
                    focusListener.windowLostFocus(WindowEvent(ComposeWindow(), WindowEvent.WINDOW_LOST_FOCUS))
                    chooser.selectedFile = file
                    chooser.approveSelection()
                }
                Thread.sleep(100)
            }
        }
        // The first clickable node opens the file dialog.
        rule.onAllNodes(hasClickAction()).onFirst().performClick()
        appears(hasText("Release notes under test"))
        // The popup was not hidden, even though the focus went to the dialog.
        assertFalse(hidden)
    }

    /**
     * Depth-first search of the component tree. It returns the first JFileChooser found, or null
     * if there is none.
     */
    private fun fileChooser(component: java.awt.Component): javax.swing.JFileChooser? = component as? javax.swing.JFileChooser
        ?: (component as? java.awt.Container)?.components?.firstNotNullOfOrNull { fileChooser(it) }

}
