package components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import compose.components.ToolUninstallInfo

/**
 * Represents an item in the list of tools.
 */
data class ToolItem(
  /**
   * The unique identifier of the tool.
   */
  val key: ApplicationIdAndChannel,
  /**
   * The function to invoke when the item is entered.
   */
  val onEnter: () -> Unit,
  /**
   * A content of the entry for the tool.
   */
  val content: @Composable (isSelected: Boolean, onUninstall: (ToolUninstallInfo) -> Unit) -> Unit
)
