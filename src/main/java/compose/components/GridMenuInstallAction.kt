package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.RemoteFeedItem

// Installs the chosen version; the install result is ignored.
internal suspend fun installGridMenuVersion(
    applicationManager: ApplicationManager,
    availableVersion: RemoteFeedItem,
) {
    applicationManager.installApplication(
        availableVersion.applicationType,
        availableVersion.build,
        newChannel = true
    )
}
