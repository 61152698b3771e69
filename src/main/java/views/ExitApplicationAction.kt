package views

import com.jetbrains.toolbox.exitGracefully
import com.jetbrains.toolbox.manager.StatisticsManager

/**
 * Реализация обработчика выхода из приложения.
 */
internal suspend fun exitApplication(statisticsManager: StatisticsManager) {
    exitGracefully(statisticsManager)
}
