package components

import androidx.compose.runtime.MutableState
import com.intellij.psi.codeStyle.NameUtil
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.max

internal fun List<ApplicationManagerModelProjectEntry>.filterAndSortByPriority(
    filter: String
): List<ApplicationManagerModelProjectEntry> {
    if (filter.isEmpty()) {
        return this
    }
    val matcher =
        NameUtil.buildMatcher("" + filter, NameUtil.MatchingCaseSensitivity.NONE)
    return this.filter { entry ->
        listOf(entry.project.name, entry.project.displayPath).any {
            matcher.matches(
                it
            )
        }
    }.sortedByDescending { entry ->
        // A match in the path counts less than a match in the name
        max(
            matcher.matchingDegree(entry.project.name),
            (matcher.matchingDegree(entry.project.displayPath) * 0.75).toInt()
        )
    }
}

internal fun openProject(
    function0: () -> Unit,
    statisticsManager: StatisticsManager,
    applicationManager: ApplicationManager,
    onProjectLaunched: () -> Unit,
    entry: ApplicationManagerModelProjectEntry,
    eventGenerator: EventGenerator
) {
    function0.invoke()
    statisticsManager.event(Counters.UI.Projects, EventAction.Launch + eventGenerator)
    applicationManager.launch {
        applicationManager.openProject(
            entry.project.fullPath,
            entry.openItems.first { it.key == entry.defaultOpenItemKey },
            entry.openItems
        )
    }
    GlobalScope.launch {
        delay(3000L)
        onProjectLaunched()
    }
}

private fun projectStateText(state: MutableState<String?>): String? {
    return state.value
}


private fun spaceProjectStateText(state: MutableState<String>): String {
    return state.value
}


private fun lazyColumnIndex(state: MutableState<Int>): Int {
    return state.value
}


private fun setLazyColumnIndex(state: MutableState<Int>, i: Int) {
    state.value = i
}


private fun lazyColumnText(state: MutableState<String?>): String? {
    return state.value
}


private fun setLazyColumnText(state: MutableState<String?>, str: String?) {
    state.value = str
}
