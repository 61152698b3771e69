/*
 * Supplies the window's composable content: it publishes the window, the navigator and the
 * managers the window holds as composition locals, then renders the scaffold content inside them.
 * Screens below read these through the Local accessors instead of taking them as parameters. The
 * I18n, model and update values arrive as State holders. Only the I18n is read here, so a language
 * change recomposes this provider, while the model and update states are handed on to
 * ScaffoldContent unread.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.LocalMinimumTouchTargetEnforcement
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalUriHandler

import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo

import navigation.NavigatorImpl
import navigation.LocalNavigator

import org.xnap.commons.i18n.I18n

class ToolboxWindowContentProvider(
    private val composeApplicationWindow: ToolboxWindow.ComposeApplicationWindow,
    private val navigator: NavigatorImpl,
    private val toolboxWindow: ToolboxWindow,
    private val uii18nDelegate: State<I18n>,
    private val scaffoldState: ScaffoldState,
    private val stateDelegate: State<ModelJson>,
    private val updatesDelegate: State<UpdateInfo>,
) {
    @Composable
    operator fun invoke(){
        CompositionLocalProvider(
            LocalApplicationWindow provides composeApplicationWindow,
            LocalNavigator provides navigator,
            LocalApplicationManager provides toolboxWindow.applicationManager,
            LocalProjectsManager provides toolboxWindow.projectsManager,
            LocalAccountManager provides toolboxWindow.accountManager,
            LocalOsIntegration provides toolboxWindow.osIntegrationManager,
            LocalUriHandler provides toolboxWindow.osIntegrationManager,
            LocalSettingsManager provides toolboxWindow.settingsManager,
            LocalStorageManager provides toolboxWindow.storageManager,
            LocalUpdateManager provides toolboxWindow.updateManager,
            LocalDiskUsage provides toolboxWindow.diskUsage,
            LocalFeedjetManager provides toolboxWindow.feedjetManager,
            LocalThemeManager provides toolboxWindow.themeManager,
            LocalI18n provides uii18nDelegate.value,
            LocalSnackbarManager provides toolboxWindow.snackbarManager,
            LocalExternalResourceLoader provides toolboxWindow.resourceLoader,
            LocalStatisticsManager provides toolboxWindow.statisticsManager,
            LocalEnterpriseConfigManager provides toolboxWindow.enterpriseConfigManager,
            LocalEnterpriseInviteManager provides toolboxWindow.enterpriseInviteManager,
            LocalSpaceProjectsManager provides toolboxWindow.spaceProjectsManager,
            LocalToolFreshnessManager provides toolboxWindow.toolFreshnessManager,
            LocalMinimumTouchTargetEnforcement provides false,
        ) {
            // ScaffoldContent is built and invoked inside the provider block so its whole tree
            // sees the locals above.
            ScaffoldContent(
                scaffoldState = scaffoldState,
                navigator = navigator,
                window = toolboxWindow,
                state = stateDelegate,
                updates = updatesDelegate,
            )()
        }
    }
}
