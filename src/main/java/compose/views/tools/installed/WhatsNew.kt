/*
 * Shows one tool version's release notes as a screen, with an update footer that reports the
 * user's choice and goes back. It reads the application model from composition locals, picks a
 * tool list by the two flags and matches the tool by application type and channel.
 */
package compose.views.tools.installed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState

import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import components.layout.View

import compose.navigation.Navigator
import compose.views.tools.installed.components.ToolUpdateFooter

import navigation.LocalNavigator

@Composable
fun WhatsNew(
    toolVersion: ApplicationManagerModelRemoteFeedItem,
    idAndChannel: ApplicationIdAndChannel,
    isDetected: Boolean = false,
    installedViaLink: Boolean = false,
): Unit = run {
    val navigator: Navigator = LocalNavigator.current
    val manager = LocalStatisticsManager.current
    val model = LocalApplicationManager.current

    val state: State<ModelJson> = model.state.collectAsState()

    // isDetected is checked first, so if both flags are true the manual list is used.
    val list = when {
        isDetected -> state.value.manual
        installedViaLink -> state.value.auto
        else -> state.value.local
    }

    // If several entries share type and channel, only the first is used.
    val toolTarget = list.firstOrNull { listItem ->
        listItem.feedItem.applicationType == idAndChannel.applicationId && listItem.channelId == idAndChannel.channelId
    } ?: return@run // the tool is gone: ScreenContent leaves the screen

    // The footer shows only when the tool has a default update, and its flag is true when the
    // viewed build differs from that update's build.
    View(
        showFooter = toolTarget.defaultUpdate != null,
        footer = {
            ToolUpdateFooter(
                toolTarget,
                toolVersion.build != toolTarget.defaultUpdate?.feedItem?.build,
                {
                    // Both footer actions report to the statistics manager before leaving the
                    // screen.
                    manager.whatsNewUpdateClicked(toolVersion)
                    navigator.back()
                },
                {
                    manager.whatsNewDismissed(toolVersion)
                    navigator.back()
                }
            )
        },
    ) {
        // Renders the release notes through the shared What's New component
        compose.components.WhatsNew(toolVersion.whatsNew!!)
    }
}
