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
import kotlinx.coroutines.runBlocking
import navigation.Screen
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain

class WindowTest {
    private val server = FeedServerRule()
    private val rule = createComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(rule)

    private fun settings() = server.settings()

    private fun window(
        applicationManager: ApplicationManager,
        storageManager: StorageManager = StorageManager(),
        endUserAgreementManager: EndUserAgreementManager = EndUserAgreementManager().apply { accepted = true },
    ): ToolboxWindow {
        val settingsManager = settings()
        val statisticsManager = StatisticsManager(settingsManager)
        runBlocking { applicationManager.checkForUpdates() }
        return ToolboxWindow(
            {}, {}, ThemeManagerImpl(settingsManager), applicationManager,
            ProjectsManager { applicationManager.recentProjects() }, ProjectsManager { emptyList() },
            AccountManager(), UpdateManager(applicationManager), ApplicationDiskUsage(applicationManager), OSIntegrationManager(),
            SnackbarManagerImpl(statisticsManager), settingsManager, storageManager, FeedjetManager(applicationManager),
            endUserAgreementManager, ResourceLoader(), statisticsManager, EnterpriseConfigManager(),
            EnterpriseInvitationManager(), ToolFreshnessManager(),
        )
    }

    private fun show(window: ToolboxWindow) {
        rule.setContent {
            window.ToolboxWindowContent(
                SaveableStateRegistry(null) { true }, Screen.Main,
                ToolboxWindow.ComposeApplicationWindow(ComposeWindow(), null),
            )
        }
        rule.mainClock.advanceTimeBy(5000)
    }

    @Test
    fun `the tools tab lists the feed's tools and its install button installs one`() {
        val applicationManager = ApplicationManager(settings())
        show(window(applicationManager))
        rule.onNodeWithTag("Web Docs").assertExists()
        rule.onNodeWithTag("Notes").onChildren().filter(hasClickAction()).onFirst().performClick()
        rule.waitUntil(30_000) { applicationManager.state.value.local.any { it.feedItem.applicationType == "notes" && it.isInstalled } }
    }

    @Test
    fun `the chosen main tab is kept`() {
        val storageManager = StorageManager()
        show(window(ApplicationManager(settings()), storageManager))
        rule.onNodeWithText("Projects").performClick()
        rule.waitUntil(10_000) { StorageManager().storage.value.selectedMainPageTab == Tab.Projects }
    }

    @Test
    fun `the main menu opens settings, where the theme choice is saved and followed`() {
        val applicationManager = ApplicationManager(settings())
        val window = window(applicationManager)
        show(window)
        rule.onAllNodes(hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).onFirst().performClick()
        rule.mainClock.advanceTimeBy(1000)
        rule.onNodeWithText("CtrlComma", substring = true).performClick()
        rule.mainClock.advanceTimeBy(3000)
        rule.onNodeWithText("Dark").performClick()
        rule.mainClock.advanceTimeBy(1000)
        assertEquals(Theme.Dark, SettingsManager().settings.value.ui.theme)
        assertTrue(window.themeManager.isDarkTheme())
    }

    @Test
    fun `the first run asks for the end-user agreement, and accepting it saves the choices and opens the tools`() {
        val endUserAgreementManager = EndUserAgreementManager()
        show(window(ApplicationManager(settings()), endUserAgreementManager = endUserAgreementManager))
        rule.onNodeWithText("Tools").assertDoesNotExist()
        rule.onAllNodes(isToggleable()).onFirst().performClick()
        rule.onAllNodes(hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).onFirst().performClick()
        rule.mainClock.advanceTimeBy(3000)
        assertTrue(EndUserAgreementManager().accepted)
        assertTrue(SettingsManager().settings.value.statistics.enabled)
        rule.onNodeWithText("Tools").assertExists()
    }
}
