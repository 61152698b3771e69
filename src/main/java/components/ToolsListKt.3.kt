package components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.Freshness
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.demo.LocalToolFreshnessManager
import components.layout.ScrollableColumn
import compose.components.ToolUninstallInfo
import compose.components.UninstallToolDialog
import compose.components.decorations.rememberResettableState
import compose.navigation.DragDown
import compose.navigation.DragUp
import jewel.unit
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unnamed.DisposableShortcutSubscription


@Composable
fun ToolsList(
    model: ModelJson,
    filter: String = "",
    scrollState: ScrollState = rememberScrollState(),
    onToolLaunching: () -> Unit = {},
    onToolLaunched: () -> Unit = {}
) {
    val applicationManager = LocalApplicationManager.current
    val storageManager = LocalStorageManager.current
    val statisticsManager = LocalStatisticsManager.current
    val toolFreshnessManager = LocalToolFreshnessManager.current
    toolFreshnessManager.periods.collectAsState().value // the list follows the tools' freshness (the new tools' dot)
    val density = LocalDensity.current.density
    val i18n = LocalI18n.current

    var size by remember { mutableStateOf(IntSize.Zero) }

    val selectedIndexState = remember { mutableStateOf(-1) }
    var selectedIndex by selectedIndexState

    val selectedKeyState = remember { mutableStateOf<ApplicationIdAndChannel?>(null) }
    var selectedKey by selectedKeyState

    val selectionMutex = remember { Mutex() }

    val scope = rememberCoroutineScope()

    val listIsFiltered = filter.isNotEmpty()

    val installedTools = model.local.filter { it.matches(filter) }.map { entry ->
        val applicationIdAndChannel =
            ApplicationIdAndChannel(entry.feedItem.applicationType, entry.channelId)
        key(applicationIdAndChannel) {
            val openingStateHolder = rememberResettableState(false, 3000L)
            var openingState by openingStateHolder
            ToolItem(applicationIdAndChannel, {
                openingState = true
                onToolLaunching()
                openTool(
                    applicationManager,
                    statisticsManager,
                    entry,
                    EventGenerator.Keyboard, EventType.Installed
                ) {
                    onToolLaunched()
                }
            }) { isSelected, onUninstall ->
                InstalledTool(
                    entry,
                    !listIsFiltered,
                    isSelected,
                    model.remote.any { it.feedItem.applicationType == entry.feedItem.applicationType },
                    openingState,
                    ToolsListInstalledLaunch(onToolLaunching, applicationManager, statisticsManager, entry, onToolLaunched, openingStateHolder),
                    onUninstall
                )
                entry.openItems.filter { !it.isPrivate }.forEach { item ->
                    ChildTool(item, InstalledToolLaunchAction(onToolLaunching, applicationManager, statisticsManager, entry, item, onToolLaunched))
                }
            }
        }
    }

    val manuallyInstalledTools = model.manual.filter { it.matches(filter) }

    val automaticallyInstalledTools = model.auto.filter { it.matches(filter) }

    val onlineTools = model.online.filter { it.matches(filter) }

    val set = model.local.map { it.feedItem.applicationType }.toSet()

    val set2 = model.online.map { it.feedItem.applicationType }.toSet()

    // Remote tools that are neither installed nor online
    val readyToInstallTools = model.remote.filter {
        !set.contains(it.feedItem.applicationType) && !set2.contains(it.feedItem.applicationType)
    }

    val availableTools = readyToInstallTools.filter { it.matches(filter) }

    val anyUnseenFreshTools = readyToInstallTools.any {
        it.installedBuilds.isEmpty() && toolFreshnessManager.isFresh(it.feedItem) &&
                toolFreshnessManager.getFreshnessPeriodFor(it.feedItem)?.freshness == Freshness.Unseen
    }

    val storageState = storageManager.storage.collectAsState()

    val enforcedManualToolsVisibility = remember(filter, manuallyInstalledTools.size) {
        mutableStateOf<Boolean?>(if (filter.isEmpty()) null else !manuallyInstalledTools.isEmpty())
    }

    val enforcedAutoToolsVisibility = remember(filter, automaticallyInstalledTools.size) {
        mutableStateOf<Boolean?>(if (filter.isEmpty()) null else !automaticallyInstalledTools.isEmpty())
    }

    val enforcedOnlineToolsVisibility = remember(filter, onlineTools.size) {
        mutableStateOf<Boolean?>(if (filter.isEmpty()) null else !onlineTools.isEmpty())
    }

    val enforcedAvailableToolsVisibility = remember(filter, availableTools.size) {
        mutableStateOf<Boolean?>(if (filter.isEmpty()) null else !availableTools.isEmpty())
    }

    if (!installedTools.isEmpty() || !manuallyInstalledTools.isEmpty() || !automaticallyInstalledTools.isEmpty() || !onlineTools.isEmpty() || !availableTools.isEmpty()) {

        // Re-resolve the selected index after the installed tools change
        LaunchedEffect(installedTools.size) {
            selectionMutex.withLock {
                selectedIndex = installedTools.indexOfFirst { it.key == selectedKey }
                if (selectedIndex == -1) {
                    selectedKey = null
                }
            }
        }

        val pageSize = 9
        DisposableShortcutSubscription(installedTools) {
            addShortcut(DragDown, action = ToolsListMoveItemPlus(installedTools, listIsFiltered, scope, selectionMutex, selectedIndexState, applicationManager, selectedKeyState))
            addShortcut(DragUp, action = ToolsListMoveItemMinus(installedTools, listIsFiltered, scope, selectionMutex, selectedIndexState, applicationManager, selectedKeyState))
            addShortcut(Key.Home, action = ToolsListMoveSelectionToStart(installedTools, selectedIndexState, scope, selectionMutex, selectedKeyState))
            addShortcut(Key.MoveEnd, action = ToolsListMoveSelectionToEnd(installedTools, scope, selectionMutex, selectedIndexState, selectedKeyState))
            addShortcut(Key.PageUp, action = ToolsListPageBackward(installedTools, pageSize, selectedIndexState, scope, selectionMutex, selectedKeyState))
            addShortcut(Key.PageDown, action = ToolsListPageForward(installedTools, pageSize, scope, selectionMutex, selectedIndexState, selectedKeyState))
            addShortcut(Key.DirectionDown, action = ToolsListSelectNext(installedTools, scope, selectionMutex, selectedIndexState, selectedKeyState))
            addShortcut(Key.DirectionUp, action = ToolsListSelectPrevious(installedTools, scope, selectionMutex, selectedIndexState, selectedKeyState))
            addShortcut(Key.Enter, action = ToolsListEnterSelected(scope, selectionMutex, installedTools, selectedIndexState))
        }

        val uninstallingToolStateHolder = remember {
            mutableStateOf<ToolUninstallInfo?>(null)
        }
        var uninstallingToolState by uninstallingToolStateHolder

        UninstallToolDialog(uninstallingToolState, {
            uninstallingToolState = null
        }){
            uninstallingToolState = null
        }

        ScrollableColumn(
            Modifier.fillMaxSize().onGloballyPositioned { layoutCoordinates: LayoutCoordinates ->
                size = IntSize(
                    (layoutCoordinates.size.width / density).toInt(),
                    (layoutCoordinates.size.height / density).toInt()
                )
            },
            scrollState = scrollState,
        ) {
            CompositionLocalProvider(
                LocalViewportSize provides size,
                LocalViewportScrollState provides scrollState
            ) {
                ToolsListContent(
                    installedTools, manuallyInstalledTools, automaticallyInstalledTools, onlineTools, availableTools, i18n,
                    enforcedAvailableToolsVisibility, storageState, filter, model, applicationManager, statisticsManager,
                    uninstallingToolStateHolder, selectedIndexState, enforcedManualToolsVisibility, scope, storageManager,
                    onToolLaunching, onToolLaunched, enforcedAutoToolsVisibility, enforcedOnlineToolsVisibility,
                    readyToInstallTools, anyUnseenFreshTools,
                )()
            }
        }
    } else {
        NoToolsMessage()
    }
}

@Composable
internal fun ToolsGroupSpacer() {
    Spacer(Modifier.height(4.5.unit))
}
