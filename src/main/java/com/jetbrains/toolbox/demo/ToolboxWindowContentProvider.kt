package com.jetbrains.toolbox.demo

import androidx.compose.material.LocalMinimumTouchTargetEnforcement
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State

import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo

import navigation.NavigatorImpl
import navigation.localNavigator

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
            localApplicationWindow provides composeApplicationWindow,
            localNavigator provides navigator,
            localApplicationManager provides toolboxWindow.applicationManager,
            localProjectsManager provides toolboxWindow.projectsManager,
            localAccountManager provides toolboxWindow.accountManager,
            localOsIntegration provides toolboxWindow.osIntegrationManager,
            localSettingsManager provides toolboxWindow.settingsManager,
            localStorageManager provides toolboxWindow.storageManager,
            localUpdateManager provides toolboxWindow.updateManager,
            localDiskUsage provides toolboxWindow.diskUsage,
            localFeedjetManager provides toolboxWindow.feedjetManager,
            localThemeManager provides toolboxWindow.themeManager,
            localI18n provides uii18nDelegate.value,
            localSnackbarManager provides toolboxWindow.snackbarManager,
            localExternalResourceLoader provides toolboxWindow.resourceLoader,
            localStatisticsManager provides toolboxWindow.statisticsManager,
            localEnterpriseConfigManager provides toolboxWindow.enterpriseConfigManager,
            localEnterpriseInviteManager provides toolboxWindow.enterpriseInviteManager,
            localSpaceProjectsManager provides toolboxWindow.spaceProjectsManager,
            localToolFreshnessManager provides toolboxWindow.toolFreshnessManager,
            LocalMinimumTouchTargetEnforcement provides false,
        ) {
            ToolboxWindowContentBody(
                scaffoldState = scaffoldState,
                navigator = navigator,
                toolboxWindow = toolboxWindow,
                stateDelegate = stateDelegate,
                updatesDelegate = updatesDelegate,
            )
        }
    }
}
