/*
 * Records a close statistic for the screen being navigated away from, using the navigation
 * context's generator as the cause. Settings, tool settings, third-party software and leftover IDE
 * directory screens each send a generic event with Close combined with the generator. The four
 * What's New screens instead call whatsNew with the version the screen showed. The checks are
 * independent if statements, so a screen matching none of them sends nothing.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction

import navigation.NavigationContext
import navigation.Screen

class NavigationCloseTracker(
    private val toolboxWindow: ToolboxWindow,
) {

    operator fun invoke(context: NavigationContext) {

        if (context.from is Screen.Settings) {
            toolboxWindow.statisticsManager.event(
                event = Counters.UI.SelfSettings,
                data = EventAction.Close + context.generator
            )
        }

        if (context.from is Screen.InstalledToolSettings) {
            toolboxWindow.statisticsManager.event(
                event = Counters.UI.ToolSettings,
                data = EventAction.Close + context.generator
            )
        }

        // Installed and available tool pages both report the toolVersion carried by the screen,
        // reachable through the smart cast that follows the is check.
        if (context.from is Screen.WhatsNewInInstalledTool) {
            toolboxWindow.statisticsManager.whatsNew(
                action = EventAction.Close,
                generator = context.generator,
                tool = context.from.toolVersion
            )
        }

        if (context.from is Screen.WhatsNewInAvailableTool) {
            toolboxWindow.statisticsManager.whatsNew(
                action = EventAction.Close,
                generator = context.generator,
                tool = context.from.toolVersion
            )
        }

        // The app's What's New page takes its version from the update it describes, while the
        // current-app page checked next reports the running build's version.
        if (context.from is Screen.WhatsNewInApp) {
            toolboxWindow.statisticsManager.whatsNew(
                action = EventAction.Close,
                generator = context.generator,
                tool = context.from.updateInfo.version
            )
        }

        if (context.from is Screen.WhatsNewInCurrentApp) {
            toolboxWindow.statisticsManager.whatsNew(
                action = EventAction.Close,
                generator = context.generator,
                tool = Build.version
            )
        }

        if (context.from is Screen.ThirdParty) {
            toolboxWindow.statisticsManager.event(
                event = Counters.UI.ThirdPartySoftware,
                data = EventAction.Close + context.generator
            )
        }

        if (context.from is Screen.LeftoverIDEDirectories) {
            toolboxWindow.statisticsManager.event(
                event = Counters.UI.LeftoverIDEDirectories,
                data = EventAction.Close + context.generator
            )
        }
    }
}
