/*
 * A suspend action that, each time it is invoked, asks the application manager to schedule a
 * refresh of the applications list, tagged as a user request.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelUpdateReason
import kotlinx.coroutines.CoroutineScope

internal class CheckForUpdatesAction(
    private val applicationManager: ApplicationManager,
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        applicationManager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
    }
}
