/*
 * A callable action that marks the entry's project as hidden in settings, keyed by the project's
 * full path.
 */
package components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import kotlinx.coroutines.flow.update

internal class MarkProjectHiddenAction(
    private val settingsManager: SettingsManager,
    private val entry: ApplicationManagerModelProjectEntry
) : () -> Unit {

    override operator fun invoke() {
        // update applies the change atomically, rerunning the lambda if another writer changed the
        // settings concurrently.
        settingsManager.settings.update { it.markProjectHidden(entry.project.fullPath, true) }
    }
}
