package components

import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel

/**
 * Describes a tool that may be offered for cloning a project.
 */
data class ToolEntryForCloning(
  val applicationIdAndChannel: ApplicationIdAndChannel,
  val name: String,
  val icon: String
)
