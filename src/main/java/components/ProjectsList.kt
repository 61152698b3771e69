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

/**
 * Must be assigned before any composable here reads it, or the read throws
 * UninitializedPropertyAccessException.
 */
private lateinit var strings: Array<String>

/**
 * Each value maps to the location with the same name.
 */
internal fun Counters.UI.AddCounter.UI.EventFactory.Existing.Location.toComposeEventType() = when (this) {
    Counters.UI.AddCounter.UI.EventFactory.Existing.Location.Button -> EventFactory.Existing.Location.Button
    Counters.UI.AddCounter.UI.EventFactory.Existing.Location.Hotkey -> EventFactory.Existing.Location.Hotkey
    Counters.UI.AddCounter.UI.EventFactory.Existing.Location.Dropdown -> EventFactory.Existing.Location.Dropdown
    Counters.UI.AddCounter.UI.EventFactory.Existing.Location.KeyFirst -> EventFactory.Existing.Location.KeyFirst
    Counters.UI.AddCounter.UI.EventFactory.Existing.Location.Empty -> EventFactory.Existing.Location.Empty
    Counters.UI.AddCounter.UI.EventFactory.Existing.Location.AddMenu -> EventFactory.Existing.Location.AddMenu
}

internal fun isClonedFromSpace(cloned: List<String>, project: ApplicationManagerModelProjectEntry): Boolean {
    // True when any VCS remote URL exactly matches an entry in cloned. A project with no VCS info
    // gives false.
    return project.project.vcsInfo.map { it.remoteUrl }.any {
        it in cloned
    }
}

suspend fun addNewSpaceProject(action: List<UpdatedWorkspace>, location: ObservableValue<Location?>) {
    // Only the first workspace's first folder is added. An empty list makes first() throw
    // NoSuchElementException, and a workspace with no folders adds nothing.
    action.first().properties.folders.firstOrNull()?.let { addNewProject(it, location) }
}

@Composable
fun WelcomeScreenProjectsList(projectServiceV2: ProjectServiceV2) {
    val db = LocalScope.current
    val manager2 = LocalStatisticsManager.current
    // The destructuring works only on an AddProjectTabComponent. Any other value makes the cast
    // throw ClassCastException.
    val (component, location) = LocalProjectServiceComponent.current as AddProjectTabComponent
    ProjectsList(
        projectServiceV2,
        onProjectClick = { project -> projectServiceV2.openProject(project) },
        onRemoveProjectAction = { project ->
            db.launch {
                // A failed deletion stops here, so nothing is counted and the list is not
                // refreshed.
                if (!projectServiceV2.deleteProject(project)) return@launch
                manager2.counter(Counters.UI.RemovedProject, ProjectsUtil.getDeletionEvent(location, TypedEvent.Location.MainWindow))
                // The list is refreshed 2500 ms after the removal has been counted.
                delay(2500L)
                component.refreshState()
            }
        },
        projectIntagrationService = component,
        onNavigateTo = location
    )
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
            text = i18n.tr(strings[17]),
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
                    text = i18n.tr(strings[32]),
                    onClick = {
                        manager.event(Counters.UI.SelfTabs, EventAction.Switch + EventGenerator.Mouse)
                        navigator.changeTab(Tab.Tools)
                    },
                    textStyle = body2
                )
                // The leading space keeps this text apart from the link text before it.
                Text(
                    text = " ${i18n.tr(strings[23])}",
                    style = body2
                )
            }
        }
    }
}

private fun List<ProjectRecentDateFormatKey>.getLast(): ProjectRecentDateFormatKey {
    // Throws NoSuchElementException on an empty list.
    return last()
}

@Composable
private fun PinIconButton(modifier: Modifier, pinned: Boolean, onClick: () -> Unit) {
    // The icon shows the action a click performs, so a pinned project shows the unpin icon.
    val iconPainter = if (pinned) rememberImagePainter("icons/unpin-12.svg") else rememberImagePainter("icons/pin-12.svg")
    val i18n = LocalI18n.current
    IconButton(
        onClick = onClick,
        modifier = modifier.size(DEFAULT_UNIT - DEFAULT_UNIT_HALF).onKeyEvent {
            // Enter and Space act like a click and consume the event. Other keys are left for
            // other handlers.
            if (it.key == Key.Enter || it.key == Key.Spacebar) {
                onClick()
                true
            } else {
                false
            }
        },
        title = i18n.tr(PROJECT_PINNED_ITEM_STRINGS),
        titlePosition = BelowRight,
        visibilityOnKeyboardFocus = true
    ) {
        Icon(
            painter = iconPainter,
            tint = LocalColorPalette.current.text.groups.subdued,
            modifier = Modifier.size(12.getUnit())
        )
    }
}
