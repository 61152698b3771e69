/*
 * Picks the composable for the navigator's current screen and feeds it data from the model state.
 * Tool screens look up their tool in one of the model's tool lists by application id, and
 * installed tools also by channel. When an installed tool is no longer found, the screen goes
 * back, and release-note screens with no notes go back as well. Reading both navigator.current and
 * the model state here makes the view recompose when either changes.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State

import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo

import compose.views.EndUserAgreement
import compose.views.KitchenSink
import compose.views.LeftoverIDEDirectories
import compose.views.LicenseAgreement
import compose.views.ModalAction
import compose.views.ProposeEnterpriseConfig
import compose.views.ProposeInstall
import compose.views.WhatsNewInCurrentApp
import compose.views.WhatsNewInLatestApp
import compose.views.settings.Settings
import compose.views.settings.TestWhatsNew
import compose.views.tools.available.Overview
import compose.views.tools.available.WhatsNew as WhatsNewInAvailableTool
import compose.views.tools.installed.OtherVersions
import compose.views.tools.installed.Settings as SettingsInstalled
import compose.views.tools.installed.WhatsNew as WhatsNewInInstalledTool

import navigation.NavigatorImpl
import navigation.Screen

import views.Main
import views.ThirdParty

class ScreenContent(
    private val navigator: NavigatorImpl,
    private val window: ToolboxWindow,
    private val state: State<ModelJson>,
    private val updates: State<UpdateInfo>
) {
    @Composable
    operator fun invoke() {
        // Binding screen lets each branch read its own subtype's fields after the smart cast.
        when (val screen = navigator.current.value) {
            is Screen.Main -> Main(state.value, updates.value)
            is Screen.Settings -> Settings(updates.value, screen.scrollToField)
            is Screen.TestWhatsNew -> TestWhatsNew()
            is Screen.ThirdParty -> ThirdParty()
            is Screen.InstalledToolSettings -> {
                (if (screen.installedViaLink) state.value.auto else state.value.local).firstOrNull {
                    // A tool matches only when both application id and channel agree, so two
                    // channels of one tool are told apart.
                    it.feedItem.applicationType == screen.idAndChannel.applicationId &&
                        it.channelId == screen.idAndChannel.channelId
                }?.let {
                    // With no match, the Elvis branch starts an effect keyed on the screen, so
                    // going back runs once for this screen rather than on every recomposition.
                    SettingsInstalled(it)
                } ?: LaunchedEffect(screen) { navigator.back() } // the tool is gone (uninstalled)
            }

            is Screen.AvailableTool -> {
                // Available tools are matched by application id alone and the first hit wins; with
                // no hit nothing is drawn and the screen stays.
                state.value.remote.firstOrNull {
                    it.feedItem.applicationType == screen.applicationId
                }?.let {
                    Overview(it)
                }
            }

            is Screen.ToolVersions -> {
                // Same lookup as the available-tool overview; an absent tool leaves this screen
                // empty.
                state.value.remote.firstOrNull {
                    it.feedItem.applicationType == screen.applicationId
                }?.let {
                    OtherVersions(it)
                }
            }

            is Screen.EndUserAgreement -> EndUserAgreement(window.endUserAgreementManager)
            is Screen.KitchenSink -> KitchenSink()
            is Screen.WhatsNewInInstalledTool -> {
                val (applicationId, channelId) = screen.applicationIdAndChannel
                // Chooses the list: detected tools come from manual, otherwise linked ones from
                // auto and the rest from local; e.g. isDetected=false, installedViaLink=true
                // searches auto.
                when (screen.isDetected) {
                    true -> state.value.manual
                    false -> when (screen.installedViaLink) {
                        true -> state.value.auto
                        false -> state.value.local
                    }
                }.firstOrNull {
                    it.feedItem.applicationType == applicationId &&
                        it.channelId == channelId
                }?.let {
                    // The match only confirms the tool still exists; the view takes its data from
                    // the screen's own fields.
                    WhatsNewInInstalledTool(
                        toolVersion = screen.toolVersion,
                        idAndChannel = screen.applicationIdAndChannel,
                        isDetected = screen.isDetected,
                        installedViaLink = screen.installedViaLink,
                    )
                } ?: LaunchedEffect(screen) { navigator.back() } // the tool is gone (uninstalled)
            }

            // Screens without release notes are left right away
            is Screen.WhatsNewInAvailableTool -> {
                if (screen.toolVersion.whatsNew == null) {
                    navigator.back()
                } else {
                    WhatsNewInAvailableTool(screen.toolVersion, screen.applicationId)
                }
            }

            is Screen.WhatsNewInApp -> {
                // The notes are checked on the screen's update info, though the view shown takes
                // no arguments.
                if (screen.updateInfo.whats_new == null) {
                    navigator.back()
                } else {
                    WhatsNewInLatestApp()
                }
            }

            is Screen.WhatsNewInCurrentApp -> {
                // Copied to a local so the null check smart-casts it for the call below.
                val whatsNew = screen.currentFeedItem.whatsNew
                if (whatsNew == null) {
                    navigator.back()
                } else {
                    WhatsNewInCurrentApp(whatsNew)
                }
            }

            is Screen.LeftoverIDEDirectories -> LeftoverIDEDirectories()
            is Screen.LicenseAgreement -> LicenseAgreement(screen.toolAndItem)
            is Screen.ProposeInstall -> ProposeInstall(screen.feedItem)
            is Screen.ProposeEnterpriseConfig -> ProposeEnterpriseConfig(screen.machineConfig)
            is Screen.ModalAction -> ModalAction(screen.message)
        }
    }
}
