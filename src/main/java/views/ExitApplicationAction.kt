/*
 * Quits by delegating to exitGracefully, passing along the statistics manager it receives.
 */
package views

import com.jetbrains.toolbox.exitGracefully
import com.jetbrains.toolbox.manager.StatisticsManager

/**
 * Quits the program.
 */
internal suspend fun exitApplication(statisticsManager: StatisticsManager) {
    exitGracefully(statisticsManager)
}
