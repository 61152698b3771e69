package compose.components

import com.jetbrains.toolbox.ApplicationManager

// Installs the given build; the install result is ignored.
internal suspend fun installGridItemApplication(
    applicationManager: ApplicationManager,
    applicationType: String,
    availableBuild: String,
) {
    applicationManager.installApplication(applicationType, availableBuild)
}
