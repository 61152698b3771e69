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

private val LocalViewportSize = compositionLocalOf { IntSize.Zero }

private val LocalViewportScrollState: ProvidableCompositionLocal<ScrollState> =
    compositionLocalOf { error("No ScrollState provided") }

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
    val density = LocalDensity.current.density
    val i18n = LocalI18n.current

    var size by remember { mutableStateOf(IntSize.Zero) }

    var selectedIndex by remember { mutableStateOf(-1) }

    var selectedKey by remember { mutableStateOf<ApplicationIdAndChannel?>(null) }

    val selectionMutex = remember { Mutex() }

    val scope = rememberCoroutineScope()

    val listIsFiltered = filter.isNotEmpty()

    val installedTools = model.local.filter { it.matches(filter) }.map { entry ->
        val applicationIdAndChannel =
            ApplicationIdAndChannel(entry.feedItem.applicationType, entry.channelId)
        key(applicationIdAndChannel) {
            var openingState by rememberResettableState(false, 3000L)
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
                    {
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
                    },
                    onUninstall
                )
                entry.openItems.filter { !it.isPrivate }.forEach { item ->
                    ChildTool(item, {
                        onToolLaunching()
                        openTool(
                            applicationManager,
                            statisticsManager,
                            entry,
                            EventGenerator.Keyboard, EventType.Installed, item
                        ) {
                            onToolLaunched()
                        }
                    })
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

    val storage by storageManager.storage.collectAsState()

    var enforcedManualToolsVisibility by remember(filter, manuallyInstalledTools.size) {
        mutableStateOf<Boolean?>(if (filter.isEmpty()) null else !manuallyInstalledTools.isEmpty())
    }

    var enforcedAutoToolsVisibility by remember(filter, automaticallyInstalledTools.size) {
        mutableStateOf<Boolean?>(if (filter.isEmpty()) null else !automaticallyInstalledTools.isEmpty())
    }

    var enforcedOnlineToolsVisibility by remember(filter, onlineTools.size) {
        mutableStateOf<Boolean?>(if (filter.isEmpty()) null else !onlineTools.isEmpty())
    }

    var enforcedAvailableToolsVisibility by remember(filter, availableTools.size) {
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
            addShortcut(DragDown) {
                if (!listIsFiltered) {
                    scope.launch {
                        selectionMutex.withLock {
                            if (selectedIndex in 0 until installedTools.lastIndex) {
                                val tool = installedTools[selectedIndex]
                                applicationManager.moveTool(tool.key, selectedIndex + 1)
                                selectedIndex++
                                selectedKey = tool.key
                            }
                        }
                    }
                }
            }
            addShortcut(DragUp) {
                if (!listIsFiltered) {
                    scope.launch {
                        selectionMutex.withLock {
                            if (selectedIndex in 1..installedTools.lastIndex) {
                                val tool = installedTools[selectedIndex]
                                applicationManager.moveTool(tool.key, selectedIndex - 1)
                                selectedIndex--
                                selectedKey = tool.key
                            }
                        }
                    }
                }
            }
            addShortcut(Key.Home) {
                scope.launch {
                    selectionMutex.withLock {
                        if (installedTools.isNotEmpty()) {
                            selectedIndex = 0
                            selectedKey = installedTools[selectedIndex].key
                        }
                    }
                }
            }
            addShortcut(Key.MoveEnd) {
                scope.launch {
                    selectionMutex.withLock {
                        if (installedTools.isNotEmpty()) {
                            selectedIndex = installedTools.lastIndex
                            selectedKey = installedTools[selectedIndex].key
                        }
                    }
                }
            }
            addShortcut(Key.PageUp) {
                scope.launch {
                    selectionMutex.withLock {
                        if (installedTools.isNotEmpty()) {
                            selectedIndex = (selectedIndex - pageSize).coerceAtLeast(0)
                            selectedKey = installedTools[selectedIndex].key
                        }
                    }
                }
            }
            addShortcut(Key.PageDown) {
                scope.launch {
                    selectionMutex.withLock {
                        if (installedTools.isNotEmpty()) {
                            selectedIndex = (selectedIndex + pageSize).coerceAtMost(installedTools.lastIndex)
                            selectedKey = installedTools[selectedIndex].key
                        }
                    }
                }
            }
            addShortcut(Key.DirectionDown) {
                scope.launch {
                    selectionMutex.withLock {
                        if (installedTools.isNotEmpty()) {
                            selectedIndex = (selectedIndex + 1).coerceAtMost(installedTools.lastIndex)
                            selectedKey = installedTools[selectedIndex].key
                        }
                    }
                }
            }
            addShortcut(Key.DirectionUp) {
                scope.launch {
                    selectionMutex.withLock {
                        if (installedTools.isNotEmpty()) {
                            selectedIndex = (selectedIndex - 1).coerceAtLeast(0)
                            selectedKey = installedTools[selectedIndex].key
                        }
                    }
                }
            }
            addShortcut(Key.Enter) {
                scope.launch {
                    val tool = selectionMutex.withLock { installedTools.getOrNull(selectedIndex) }
                    tool?.open?.invoke()
                }
            }
        }

        var uninstallingToolState by remember {
            mutableStateOf<ToolUninstallInfo?>(null)
        }

        UninstallToolDialog(uninstallingToolState, {
            uninstallingToolState = null
        }){
            uninstallingToolState = null
        }

        ScrollableColumn(
            Modifier.fillMaxSize().onGloballyPositioned { layoutCoordinates: LayoutCoordinates ->
                size = IntSize(
                    layoutCoordinates.size.width / density.toInt(),
                    layoutCoordinates.size.height / density.toInt()
                )
            },
            scrollState = scrollState,
        ) {
            CompositionLocalProvider(
                LocalViewportSize provides size,
                LocalViewportScrollState provides scrollState
            ) {
                installedTools.forEachIndexed { index, tool ->
                    tool.content(index == selectedIndex) { uninstallingToolState = it }
                }
            }
        }
    } else {
        NoToolsMessage()
    }
}

@Composable
private fun ToolsGroupSpacer() {
    Spacer(Modifier.height(4.5.unit))
}
