/*
 * A function object that, when invoked, launches a GlobalScope coroutine to force a JB analytics
 * dump, and shows the statistics-sent snackbar only after that call returns.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ForcedDumpAction(
    private val statisticsManager: StatisticsManager,
    private val snackbarManager: SnackbarManager
) : () -> Unit {

    override fun invoke() {
        GlobalScope.launch {
            statisticsManager.forcedDumpJBAnalytics()
            snackbarManager.showSnackbar(SnackbarInfo.statisticsWasSent())
        }
    }
}
