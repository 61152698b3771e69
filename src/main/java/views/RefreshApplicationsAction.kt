package views

import com.jetbrains.toolbox.ModelUpdateReason

/**
 * Реализация обработчика обновления списка приложений.
 */
internal suspend fun refreshApplications(applicationManager: com.jetbrains.toolbox.ApplicationManager) {
    applicationManager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
}
