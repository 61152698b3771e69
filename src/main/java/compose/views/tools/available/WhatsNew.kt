/*
 * Shows a tool version's release notes, and keeps an install footer visible until this build
 * counts as installed according to the application manager's collected state.
 */
package compose.views.tools.available

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import components.layout.View
import compose.views.tools.available.components.ToolInstallFooter

@Composable
fun WhatsNew(
    toolVersion: ApplicationManagerModelRemoteFeedItem,
    applicationId: String,
) {
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val state by applicationManager.state.collectAsState()
    // A remote entry whose application type equals applicationId must exist, or first throws.
    val entry = state.remote.first { it.feedItem.applicationType == applicationId }
    val local = state.matchLocalEntry(entry, toolVersion.build)
    // Keyed on progress and installed builds, so the flag is recomputed when they change; while an
    // operation is in progress it stays false even if the build is listed.
    val isInstalled by remember(local?.progress, entry.installedBuilds) {
        mutableStateOf(local?.progress == null && entry.installedBuilds.contains(toolVersion.build))
    }

    View(
        // The install footer is only shown while this build is not installed
        showFooter = !isInstalled,
        footer = {
            ToolInstallFooter(entry, toolVersion, false) {
                // Reports this version to the statistics manager through the footer's callback.
                statisticsManager.whatsNewInstall(toolVersion)
            }
        }
    ) {
        // With no release notes the body stays empty.
        toolVersion.whatsNew?.let { compose.components.WhatsNew(it) }
    }
}
