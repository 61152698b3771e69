/*
 * Asks the application manager to schedule a tools-list refresh, tagged as a user request.
 */
package views

import com.jetbrains.toolbox.ModelUpdateReason

/**
 * Refreshes the tools list.
 */
internal suspend fun refreshApplications(applicationManager: com.jetbrains.toolbox.ApplicationManager) {
    applicationManager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
}
