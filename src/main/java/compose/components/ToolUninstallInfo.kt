/*
 * Immutable value describing one tool for uninstall, keyed by application type and channel id.
 */
package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator

/**
 * Omitted arguments default to remove = false and EventGenerator.Mouse.
 */
data class ToolUninstallInfo(
    val name: String,
    val applicationType: String,
    val channelId: String,
    val remove: Boolean = false,
    val eventGenerator: EventGenerator = EventGenerator.Mouse,
)
