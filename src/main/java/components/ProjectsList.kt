package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.DEFAULT_TAB_HEIGHT
import compose.components.LinkButton
import compose.navigation.Navigator
import jewel.getUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import navigation.LocalNavigator


internal fun isClonedFromSpace(cloned: List<String>, project: ApplicationManagerModelProjectEntry): Boolean {
    // True when any VCS remote URL exactly matches an entry in cloned. A project with no VCS info
    // gives false.
    return project.project.vcsInfo.map { it.remoteUrl }.any {
        it in cloned
    }
}

@Composable
fun NoProjects(filter: String) {
    val navigator = LocalNavigator.current
    val manager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    Column(
        modifier = Modifier.fillMaxSize().padding(bottom = DEFAULT_TAB_HEIGHT),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = i18n.tr(projectsStrings[17]!!),
            style = MaterialTheme.typography.subtitle1
        )
        // The link to the Tools tab appears only when no filter text is set.
        if (filter.isEmpty()) {
            Spacer(Modifier.height(1.getUnit()))
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                val body2 = MaterialTheme.typography.body2
                LinkButton(
                    text = i18n.tr(projectsStrings[32]!!),
                    onClick = {
                        manager.event(Counters.UI.SelfTabs, EventAction.Switch + EventGenerator.Mouse)
                        navigator.changeTab(Tab.Tools)
                    },
                    style = body2
                )
                // The leading space keeps this text apart from the link text before it.
                Text(
                    text = " ${i18n.tr(projectsStrings[23]!!)}",
                    style = body2
                )
            }
        }
    }
}
