package components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.manager.space.SpaceProjectEntry

/**
 * A composable responsible for the JB space project row contents.
 */
internal class SpaceProjectRowContent(
  private val project: SpaceProjectEntry
) {
  @Composable
  operator fun invoke(
    isSelected: Boolean,
  ) {
    SpaceProject(project, isSelected) {
      // Clicking a Space project does nothing.
    }
  }
}
