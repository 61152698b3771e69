/*
 * Function object that, when called, asks the application manager to update the entry's
 * application type on the entry's channel, launching the update in the manager's coroutine scope
 * without waiting for it.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Lambda

class InstalledToolUpdateApplication(
    private val applicationManager: ApplicationManager,
    private val entry: ApplicationManagerModelLocalEntryModel
) : () -> Unit {
    override fun invoke() {
        applicationManager.launch {
            applicationManager.updateApplication(
                entry.feedItem.applicationType,
                entry.channelId
            )
        }
    }
}
