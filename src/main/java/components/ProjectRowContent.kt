/*
 * Renders one project row by passing Project the project, its selection state, the current opening
 * flag, the filter text and a cloned-from-Space flag, along with a click handler. That handler
 * follows the same steps as OpenWithKeyboard but reports the mouse as the event source.
 */
package components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.manager.StatisticsManager

/**
 * A composable responsible for the project row contents.
 */
internal class ProjectRowContent(
  private val project: ApplicationManagerModelProjectEntry,
  private val filter: String,
  private val clonedUrls: List<String>,
  private val openingState: MutableState<Boolean>,
  private val onProjectLaunching: () -> Unit,
  private val statisticsManager: StatisticsManager,
  private val applicationManager: ApplicationManager,
  private val onProjectLaunched: () -> Unit
) {
  @Composable
  operator fun invoke(
    isSelected: Boolean
  ) {
    // openingState.value is read during composition, so any change to the flag recomposes this
    // row.
    Project(
      project,
      isSelected,
      openingState.value,
      {
        openingState.value = true
        openProject(
          onProjectLaunching,
          statisticsManager,
          applicationManager,
          onProjectLaunched,
          project,
          EventGenerator.Mouse,
        )
      },
      filter,
      isClonedFromSpace(clonedUrls, project)
    )
  }
}
