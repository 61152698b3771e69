/*
 * Launches a project from a keyboard action by first raising the shared opening flag and then
 * handing the callbacks, the managers, the project and the Keyboard event source to openProject.
 */
package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.manager.StatisticsManager

internal class OpenProjectKeyboardAction(
    private val project: ApplicationManagerModelProjectEntry,
    private val openingState: MutableState<Boolean>,
    private val onProjectLaunching: () -> Unit,
    private val statisticsManager: StatisticsManager,
    private val applicationManager: ApplicationManager,
    private val onProjectLaunched: () -> Unit
) : () -> Unit {

    override operator fun invoke() {
        // Set before the launch starts, so composables that read this state, such as the project
        // row, see the launch in progress.
        openingState.value = true
        // EventGenerator.Keyboard separates this launch from the Mouse launch in
        // ProjectItemContent.
        openProject(
            onProjectLaunching,
            statisticsManager,
            applicationManager,
            onProjectLaunched,
            project,
            EventGenerator.Keyboard
        )
    }
}
