package navigation

import com.jetbrains.toolbox.analytics.EventGenerator

/**
 * Data about the current navigation.
 *
 * @param from The navigation source
 * @param to The navigation target
 */
data class NavigationContext(
  val from: Screen, val to: Screen, val generator: EventGenerator
)
