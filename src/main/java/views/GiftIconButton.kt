/*
 * Composable gift-icon button that opens the what's new screen for the current feed item. A click
 * first records an analytics event carrying the current self-update version. It then navigates to
 * that screen. Outside snapshot builds, it also saves the running build version as the last shown
 * what's new version in stored state.
 */
package views

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager
import compose.navigation.Navigator
import jewel.IconButton
import jewel.getUnit
import jewel.icons.Icon
import jewel.icons.icon.Gift
import kotlinx.coroutines.flow.update
import navigation.Screen

class GiftIconButton(
    val content: String,
    /**
     * Service for tracking statistics/analytics events.
     */
    private val statisticsManager: StatisticsManager,
    /**
     * Updates for this application.
     */
    private val selfUpdates: UpdateInfo,
    /**
     * Toolbox navigation service for showing window with version details.
     */
    private val navigator: Navigator,
    /**
     * Feed item shown on the what's new screen.
     */
    private val currentFeedItem: RemoteFeedItem,
    /**
     * Storage service
     */
    private val storageManager: StorageManager

) {
    @Composable
    operator fun invoke() {
        IconButton(
            Icon.Gift,
            getUnit(2.25),
            getUnit(3),
            content,
            { statisticsManager.whatsNew(EventAction.Open, EventGenerator.Mouse, selfUpdates.current, EventSource.Header)
                        // The analytics event before this line marks the screen as opened by mouse
                        // from the header.
                        navigator.navigate(Screen.WhatsNewInCurrentApp(currentFeedItem))
                            // Snapshot builds skip this step, so the stored version only advances
                            // for non-snapshot builds.
                            if (!Build.isSNAPSHOT()) {
                            // update atomically swaps the stored state for a copy where only
                            // lastShownWhatsNewVersion changes.
                            storageManager.storage.update { it.copy(lastShownWhatsNewVersion = Build.version) }
                        }
            }
        )
    }
}
