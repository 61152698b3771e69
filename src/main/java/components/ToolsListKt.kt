/*
 * Renders the searchable list of tools and launches them. ToolsList filters the model's local,
 * manual, automatic, online and remote entries by one text filter, builds keyed rows for the local
 * entries, and registers keyboard shortcuts that move a selection index and key, both guarded by
 * one mutex. It passes every group to ToolsListContent inside a scrollable column. That column
 * publishes its size and scroll state through two composition locals, which each Tool row reads to
 * scroll itself into view when selected. InstalledTool and ManuallyInstalledTool build on Tool and
 * add update buttons and menus, while openTool records a launch event, activates the application
 * and calls back after a fixed delay.
 */
package components

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.unit.IntSize
import jewel.getUnit
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ToolOpenItem
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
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
import com.jetbrains.toolbox.ModelJson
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
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unnamed.DisposableShortcutSubscription
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import compose.components.NewLabel
import compose.components.decorations.defaultTween
import compose.components.decorations.hoverable
import compose.components.decorations.mouseClickable
import compose.jewel.cursor
import jewel.ImageFromDataUrl
import jewel.icons.Icon as JewelIcon
import jewel.icons.icon.Drag
import kotlin.math.roundToInt
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.HOVER_BACKGROUND
import unnamed.SECONDARY_TEXT_COLOR
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import compose.jewel.HotkeyEffect
import compose.navigation.updateSelectedTool
import kotlin.jvm.internal.Ref
import androidx.compose.foundation.text.BasicText
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.i18n.tra
import compose.components.MoreIcon
import compose.components.MoreIconHoverIndication
import compose.jewel.TooltipArea
import jewel.Button
import jewel.Dropdown
import jewel.DropdownItem

/**
 * The size of the list viewport, provided by ToolsList from its scrollable column and read by each
 * Tool to work out how far to scroll when it becomes selected.
 */
val LocalViewportSize: ProvidableCompositionLocal<IntSize> =
    compositionLocalOf(defaultFactory = LocalViewportSizeDefault)

/**
 * The scroll state of the list viewport, provided alongside LocalViewportSize so that a selected
 * Tool can call animateScrollTo on the same state the column uses.
 */
val LocalViewportScrollState: ProvidableCompositionLocal<ScrollState> =
    compositionLocalOf(defaultFactory = LocalViewportScrollStateDefault)
// The string table the tool list's pieces share; its encoded text is not in the tree, so every entry is empty.
internal val toolsListStrings: Array<String> = Array(75) { "" }

/**
 * Used both as the default icon size in Tool and as the fixed width of the icon column, so icons
 * of the default size fill their column exactly.
 */
internal val DEFAULT_TOOL_ICON_SIZE = getUnit(6)
/**
 * Passed as the reset period to every rememberResettableState call for the opening flag, and
 * numerically the same as the 3000 delay in openTool.
 */
private const val openingStateDuration = 3000L

/**
 * Private alias of the shared table; Tool reads entry 74 as the drag icon's content description
 * and appends entry 52 to the tool name for the icon's description.
 */
private val stringTable: Array<String> = toolsListStrings

private var flowState = 0

/**
 * Does nothing for entries that are not installed. Otherwise it posts the launch work on
 * applicationManager, separately starts a GlobalScope coroutine for the onLaunch callback, and
 * returns without waiting for either.
 */
internal fun openTool(
    applicationManager: ApplicationManager,
    statisticsManager: StatisticsManager,
    tool: ApplicationManagerModelLocalEntryModel,
    eventGenerator: EventGenerator,
    eventType: EventType,
    openItem: ToolOpenItem? = null,
    toolActivator: (() -> Unit)? = null,
    onLaunch: () -> Unit
) {
    if (!tool.isInstalled) return
    applicationManager.launch {
        val index = flowState
        // The launch is counted before activation is attempted, so the event is recorded even if
        // activation then fails.
        statisticsManager.event(Counters.UI.Tools, EventAction.Launch + eventGenerator + eventType)
        // With no toolActivator supplied, the application is identified by its feed type and
        // channel, and the optional open item's feed item tells which project or file to open.
        if (toolActivator == null) {
            applicationManager.activateApplication(
                tool.feedItem.applicationType,
                tool.channelId,
                openItem?.feedItem
            )
            if (index == 0) return@launch
        }
        toolActivator!!()
    }
    // onLaunch always runs 3000 ms after the call, on GlobalScope rather than a composition scope,
    // so it is neither tied to activation finishing nor cancelled when the list leaves
    // composition.
    GlobalScope.launch {
        delay(3000)
        onLaunch()
    }
}

/**
 * Entry point of the list. Everything is recomputed from model and filter on each recomposition,
 * while selection, viewport size and the uninstall dialog's target are remembered across
 * recompositions.
 */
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
    // Only the scalar density is kept; it converts pixel sizes from onGloballyPositioned into
    // dp-sized integers for the viewport size.
    val density = LocalDensity.current.density
    val i18n = LocalI18n.current

    var size by remember { mutableStateOf(IntSize.Zero) }

    // An index of -1 means nothing is selected; the index is paired with selectedKey so that
    // selection can be found again after the list changes.
    val selectedIndexState = remember { mutableStateOf(-1) }
    var selectedIndex by selectedIndexState

    val selectedKeyState = remember { mutableStateOf<ApplicationIdAndChannel?>(null) }
    var selectedKey by selectedKeyState

    // Every shortcut handler and the re-resolve effect take this lock before touching
    // selectedIndex and selectedKey, so two quick key presses cannot interleave their reads and
    // writes.
    val selectionMutex = remember { Mutex() }

    val scope = rememberCoroutineScope()

    // An active filter turns off dragging of installed rows (InstalledTool receives
    // !listIsFiltered) and is passed to the drag shortcuts.
    val listIsFiltered = filter.isNotEmpty()

    // Each local entry is wrapped in key() by type and channel, so its remembered opening flag
    // follows the tool rather than its position when the filter or order changes.
    val installedTools = model.local.filter { it.matches(filter) }.map { entry ->
        val applicationIdAndChannel =
            ApplicationIdAndChannel(entry.feedItem.applicationType, entry.channelId)
        key(applicationIdAndChannel) {
            // The opening flag shows the "opening" state in the row's description and is reset
            // after openingStateDuration by the resettable state.
            val openingStateHolder = rememberResettableState(false, openingStateDuration)
            var openingState by openingStateHolder
            // The first lambda is what Enter runs for this row: it marks the row as opening, tells
            // the caller, and launches the tool as a keyboard-generated event.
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
                // Private open items are left out, so only public projects or files get child rows
                // under the tool.
                entry.openItems.filter { !it.isPrivate }.forEach { item ->
                    ChildTool(item, InstalledToolLaunchAction(onToolLaunching, applicationManager, statisticsManager, entry, item, onToolLaunched))
                }
            }
        }
    }

    val manuallyInstalledTools = model.manual.filter { it.matches(filter) }

    val automaticallyInstalledTools = model.auto.filter { it.matches(filter) }

    val onlineTools = model.online.filter { it.matches(filter) }

    // The type sets are built from the unfiltered model, so a tool that is installed or online is
    // never offered as ready to install even when the filter hides it.
    val installedTypes = model.local.map { it.feedItem.applicationType }.toSet()

    val onlineTypes = model.online.map { it.feedItem.applicationType }.toSet()

    // Remote tools that are neither installed nor online
    val readyToInstallTools = model.remote.filter {
        !installedTypes.contains(it.feedItem.applicationType) && !onlineTypes.contains(it.feedItem.applicationType)
    }

    // readyToInstallTools stays unfiltered because anyUnseenFreshTools below must not depend on
    // the filter; only availableTools is narrowed for display.
    val availableTools = readyToInstallTools.filter { it.matches(filter) }

    // True when some ready-to-install tool has no installed builds, is fresh, and its freshness
    // period is still Unseen; a missing period makes the comparison false.
    val anyUnseenFreshTools = readyToInstallTools.any {
        it.installedBuilds.isEmpty() && toolFreshnessManager.isFresh(it.feedItem) &&
                toolFreshnessManager.getFreshnessPeriodFor(it.feedItem)?.freshness == Freshness.Unseen
    }

    val storageState = storageManager.storage.collectAsState()

    // Null while there is no filter; with a filter it is true exactly when the section has
    // matches. For example, filter "go" with 2 manual matches gives true and with 0 gives false.
    // Keying remember on filter and count resets the value whenever either changes.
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

    // NoToolsMessage is shown only when all five filtered groups are empty; one match in any group
    // renders the full list.
    if (!installedTools.isEmpty() || !manuallyInstalledTools.isEmpty() || !automaticallyInstalledTools.isEmpty() || !onlineTools.isEmpty() || !availableTools.isEmpty()) {

        // Re-resolve the selected index after the installed tools change
        LaunchedEffect(installedTools.size) {
            selectionMutex.withLock {
                // The index is looked up by key rather than kept, because adding or removing a
                // tool shifts positions; if the key is gone, both the key and the index are
                // cleared, with the index set to -1.
                selectedIndex = installedTools.indexOfFirst { it.key == selectedKey }
                if (selectedIndex == -1) {
                    selectedKey = null
                }
            }
        }

        // The number of rows PageUp and PageDown move the selection by.
        val pageSize = 9
        // Keyed on installedTools, so the subscription is rebuilt with handlers that capture the
        // current list whenever it changes. All handlers share the same index state, key state and
        // mutex.
        DisposableShortcutSubscription(installedTools) {
            // The two drag shortcuts also get applicationManager and the filter flag, unlike the
            // plain selection moves.
            addShortcut(DragDown, action = ToolsListMoveItemDown(installedTools, listIsFiltered, scope, selectionMutex, selectedIndexState, applicationManager, selectedKeyState))
            addShortcut(DragUp, action = ToolsListMoveItemUp(installedTools, listIsFiltered, scope, selectionMutex, selectedIndexState, applicationManager, selectedKeyState))
            addShortcut(Key.Home, action = ToolsListMoveSelectionToStart(installedTools, selectedIndexState, scope, selectionMutex, selectedKeyState))
            addShortcut(Key.MoveEnd, action = ToolsListMoveSelectionToEnd(installedTools, scope, selectionMutex, selectedIndexState, selectedKeyState))
            addShortcut(Key.PageUp, action = ToolsListPageBackward(installedTools, pageSize, selectedIndexState, scope, selectionMutex, selectedKeyState))
            addShortcut(Key.PageDown, action = ToolsListPageForward(installedTools, pageSize, scope, selectionMutex, selectedIndexState, selectedKeyState))
            addShortcut(Key.DirectionDown, action = ToolsListSelectNext(installedTools, scope, selectionMutex, selectedIndexState, selectedKeyState))
            addShortcut(Key.DirectionUp, action = ToolsListSelectPrevious(installedTools, scope, selectionMutex, selectedIndexState, selectedKeyState))
            // Enter uses the selected index to find the row, whose launch lambda was given to
            // ToolItem above.
            addShortcut(Key.Enter, action = ToolsListEnterSelected(scope, selectionMutex, installedTools, selectedIndexState))
        }

        val uninstallingToolStateHolder = remember {
            mutableStateOf<ToolUninstallInfo?>(null)
        }
        var uninstallingToolState by uninstallingToolStateHolder

        // The dismiss and confirm callbacks both clear the target, so the dialog is driven only by
        // what ToolsListContent writes into uninstallingToolStateHolder.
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
                // ToolsListContent returns a composable lambda that is invoked at once, inside the
                // provider, so every row it draws sees this viewport size and scroll state.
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
    // Fixed vertical gap of 4.5 units placed between tool groups.
    Spacer(Modifier.height(4.5.unit))
}

/**
 * Shared row layout for every tool: a drag-handle column, an icon column, then the name, an
 * optional action area and an optional description. When selected, it scrolls the surrounding
 * viewport toward the row.
 */
@Composable
fun Tool(
    name: String,
    iconUrl: String,
    modifier: Modifier = Modifier,
    nameDescriptor: String? = null,
    isNew: Boolean = false,
    selected: Boolean = false,
    draggable: Boolean = false,
    iconSize: Dp = DEFAULT_TOOL_ICON_SIZE,
    onClick: (() -> Unit)? = {},
    description: (@Composable () -> Unit)? = null,
    action: (@Composable RowScope.() -> Unit)? = null
) {
    val viewportSize = LocalViewportSize.current
    val viewportScrollState = LocalViewportScrollState.current
    val density = LocalDensity.current.density

    // Set by hoverable; used only to hide the drag handle while the pointer is over the row.
    val hovered = remember { mutableStateOf(false) }
    val toolOffset by remember { mutableStateOf(0f) }
    /* Vertical position of the tool within its parent. */
    var positionInList by remember { mutableStateOf(0) }
    // Row height divided by density and truncated, used by the scroll effect below.
    var height by remember { mutableStateOf(0) }

    // A null onClick becomes a no-op so the row stays clickable. A selected row gets a fixed hover
    // background, while unselected rows track hover through hoverable instead.
    val mod = modifier.mouseClickable(onClick ?: {}).cursor(PointerIcon.Hand).run {
        if (selected) {
            this.background(HOVER_BACKGROUND.current())
        } else {
            this.hoverable(hovered)
        }
    }.fillMaxWidth().padding(vertical = 1.unit)
        .animateContentSize(defaultTween()).offset(y = Dp(toolOffset / density))
        .onGloballyPositioned { coordinates ->
            positionInList = coordinates.positionInParent().y.roundToInt()
            // positionInList keeps the raw y from positionInParent, while height is divided by
            // density.
            height = (coordinates.size.height / density).toInt()
        }.testTag(name)

    Row(
        modifier = mod,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Row(
            modifier = Modifier.width(APP_HORIZONTAL_PADDING)
                .align(Alignment.CenterVertically),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // hovered is written only through hoverable, which is applied only to unselected rows,
            // so while a row is selected the flag keeps the value it had at the moment of
            // selection.
            if (draggable && selected && !hovered.value) {
                Icon(
                    imageVector = JewelIcon.Drag,
                    contentDescription = stringTable[74],
                    modifier = Modifier.size(2.unit).pointerHoverIcon(PointerIcon.Hand),
                    tint = MaterialTheme.colors.onSurface
                )
            }
        }

        Row(
            modifier = Modifier.width(DEFAULT_TOOL_ICON_SIZE),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            ImageFromDataUrl(
                iconUrl,
                name + stringTable[52],
                Modifier.size(iconSize)
            )
        }

        Row(
            modifier = Modifier.padding(start = 1.unit),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().heightIn(min = 3.unit),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // pushStyle and pop limit the secondary colour and normal weight to the
                        // descriptor, so for name "A" and descriptor "B" the text is "A B" with
                        // only " B" restyled; the Text's SemiBold weight applies to the rest.
                        val str = AnnotatedString.Builder(name).apply {
                            nameDescriptor?.let {
                                pushStyle(
                                    MaterialTheme.typography.body2.toSpanStyle().copy(
                                        color = SECONDARY_TEXT_COLOR.current(),
                                        fontWeight = FontWeight.Normal
                                    )
                                )
                                append(" $it")
                                pop()
                            }
                        }.toAnnotatedString()
                        Text(
                            str,
                            modifier = Modifier.padding(top = 3.5.dp, bottom = 3.5.dp),
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.subtitle1
                        )
                        if (isNew) {
                            Spacer(Modifier.width(1.unit))
                            NewLabel()
                        }
                    }
                    // The action slot is given RowScope, so callers can use weights and alignment
                    // inside it.
                    if (action != null) {
                        Row(
                            modifier = Modifier.padding(start = 0.5.unit),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                            content = action
                        )
                    }
                }
                if (description != null) {
                    Column(
                        modifier = Modifier.padding(end = APP_HORIZONTAL_PADDING)
                            .heightIn(min = 3.unit),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Spacer(Modifier.height(5.dp))
                        description()
                    }
                }
            }
        }
    }

    // Scrolls the viewport so that a selected tool comes into view.
    LaunchedEffect(selected) {
        // Rows above the middle of the viewport scroll to the top. Otherwise the target is the
        // position minus half the viewport height minus 2.5 row heights: for height 600, position
        // 1000 and row height 40, that is 1000 − 300 − 100 = 600.
        if (selected) {
            val midScreen = viewportSize.height / 2
            val offset =
                if (positionInList < midScreen) 0
                else positionInList - midScreen -
                        (height * 2.5).roundToInt()
            viewportScrollState.animateScrollTo(offset)
        }
    }
}

// Row for one installed tool: its name and vendor, the update button and uninstall menu,
// and its description.
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun InstalledTool(
    model: ApplicationManagerModelLocalEntryModel,
    draggable: Boolean,
    selected: Boolean,
    available: Boolean,
    opening: Boolean,
    onClick: () -> Unit,
    onUninstalling: (ToolUninstallInfo) -> Unit,
) {
    // The name shown is the settings' custom name, with the feed name passed to ifNullOrEmpty as
    // the fallback. The update button appears only when an update exists and nothing is in
    // progress, and the menu is always present.
    rememberResettableState(false, openingStateDuration)
    val applicationManager = LocalApplicationManager.current
    val i18n = LocalI18n.current
    val progress = model.progress
    val update = model.defaultUpdate
    val toolName = model.settings?.customName.ifNullOrEmpty(model.feedItem.name)
    Tool(
        name = toolName,
        nameDescriptor = translateVendor(model.feedItem.vendor),
        iconUrl = model.feedItem.iconUrl ?: "",
        selected = selected,
        onClick = onClick,
        draggable = draggable,
        action = {
            Row(
                modifier = Modifier.padding(end = APP_HORIZONTAL_PADDING),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (update != null && progress == null) {
                    // The same click handler serves the button and, for the selected row only, the
                    // updateSelectedTool hotkey, so the hotkey updates just the row the user is
                    // on.
                    val updateClick = InstalledToolUpdateApplication(applicationManager, model)
                    if (selected) {
                        HotkeyEffect(updateSelectedTool, updateClick)
                    }
                    // The tooltip text joins the update's version and build with a separator taken
                    // from the encoded table.
                    val version = "${update.feedItem.version}${InstalledToolStrings[4]}${update.feedItem.build}"
                    TooltipArea(tooltip = { InstalledToolTooltip(selected, version)() }) {
                        InstalledToolUpdateButton(i18n, updateClick)()
                    }
                }
                InstalledToolMenu(model, available, onUninstalling)
            }
        },
        description = {
            ToolDescription(model, opening)
        },
    )
}

// Encoded string table, decoded once on first use.
private object InstalledToolStrings {
    /**
     * Built when the object is first used, so the decoding runs at most once per process.
     */
    private val table: Array<String?> = decodeTable()

    operator fun get(index: Int): String? = table[index]

    /**
     * Each chunk's length is read from the character just before it, which is why offset starts at
     * -1 and is stepped past that character. When the first block runs out, decoding switches to a
     * second block with a different key and a fresh starting length, and stops when that block
     * ends.
     */
    private fun decodeTable(): Array<String?> {
        val result = arrayOfNulls<String>(7)
        var count = 0
        var data = ""
        var length = "".length
        var chunkLength = 24
        var offset = -1
        // Prefilling with empty strings means slots that decoding never reaches return "" from get
        // instead of null.
        result.fill("")
        outer@ while (data.isNotEmpty()) {
            var key = 108
            offset++
            var chunk = data.substring(offset, offset + chunkLength)
            var secondPass = false
            while (true) {
                val decoded = xorDecode(key, prepare(chunk))
                result[count++] = decoded
                offset += chunkLength
                if (secondPass) {
                    if (offset < length) {
                        chunkLength = data[offset].code
                    } else {
                        break@outer
                    }
                } else {
                    if (offset < length) {
                        chunkLength = data[offset].code
                        continue@outer
                    }
                    data = ""
                    length = "".length
                    chunkLength = 10
                    offset = -1
                }
                key = 10
                offset++
                chunk = data.substring(offset, offset + chunkLength)
                secondPass = true
            }
        }
        return result
    }

    private fun prepare(s: String): CharArray {
        val chars = s.toCharArray()
        // A one-character chunk gets an extra XOR before the general decoding.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x17).toChar()
        }
        return chars
    }

    private fun xorDecode(key: Int, chars: CharArray): String {
        // Each character is XORed with the key combined with a mask that repeats every 7
        // positions, and the result is interned so repeated lookups share one instance.
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 86
                1 -> 119
                2 -> 25
                3 -> 21
                4 -> 124
                5 -> 21
                else -> 23
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}

/**
 * A row for a manually installed tool: clicking it launches the tool. Its action area shows either
 * an update tooltip or an uninstall button, then a More menu whose items depend on update,
 * uninstall and progress state.
 */
@Composable
fun ManuallyInstalledTool(
    entry: ApplicationManagerModelLocalEntryModel,
    onUninstalling: (ToolUninstallInfo?) -> Unit,
    onLaunch: () -> Unit
) {
    val applicationManager = LocalApplicationManager.current
    val osIntegration = LocalOsIntegration.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current

    val toolName = entry.feedItem.name
    val progress = entry.progress
    val defaultUpdate = entry.defaultUpdate
    val isInstalled = entry.isInstalled
    val promoteUninstall = entry.promoteUninstall
    val canBeUninstalled = entry.canBeUninstalled
    // The opening flag is set on click and shown by ToolDescription until the resettable state
    // clears it.
    val openingState = rememberResettableState(false, openingStateDuration)

    val vendor = translateVendor(entry.feedItem.vendor)

    // Remembered on the state holder and callback, so Tool receives a stable lambda across
    // recompositions.
    val onLaunched = remember(openingState, onLaunch) {
        {
            openingState.value = true
            onLaunch.invoke()
        }
    }

    Tool(
        toolName,
        entry.feedItem.iconUrl ?: "",
        nameDescriptor = vendor,
        onClick = onLaunched,
        description = {
            ToolDescription(entry, openingState.value)
        }
    ) {
        val strings = ManuallyInstalledToolStrings.table
        Row(
            Modifier.padding(end = APP_HORIZONTAL_PADDING),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // While a progress is running, neither the update control nor the uninstall button is
            // shown; an update takes precedence over promoting uninstall.
            if (progress == null) {
                if (defaultUpdate != null) {
                    TooltipArea(
                        "${defaultUpdate.feedItem.version}${strings[10]}${defaultUpdate.feedItem.build}"
                    ) {
                        ManuallyInstalledToolContent(i18n, applicationManager, entry)()
                    }
                } else if (promoteUninstall) {
                    Button(
                        i18n.tr(strings[13]),
                        UninstallClickHandler(onUninstalling, entry),
                        Modifier.padding(end = 0.5.unit),
                    )
                }
            }

            if (isInstalled) {
                // Each item's value is the number of its action in ManuallyInstalledToolChoiceHandler.
                val options = mutableListOf<DropdownItem<Int>>()

                // The header text starts with the tool name and gains one sentence for a pending
                // update and one for promoted uninstall, each joined with a space.
                var title = i18n.tra(strings[17], strings[20] to toolName)

                defaultUpdate?.let {
                    title += " " + i18n.tra(strings[14], strings[15] to strings[24])
                }
                if (promoteUninstall) {
                    title += " " + i18n.tra(strings[23], strings[25] to strings[6])
                }
                // The finished title is put into a mutable reference holder, and that holder is
                // what InstalledToolDescriptionRow receives.
                val descriptionText = Ref.ObjectRef<String>().apply { element = title }

                // A read-only header row with value 0, followed by a delimiter, always opens the
                // menu.
                options.add(
                    DropdownItem(0, readOnly = true) {
                        InstalledToolDescriptionRow(i18n, descriptionText)(this)
                    }
                )
                options.add(DropdownItem.Delimiter as DropdownItem<Int>)

                // The update entry is offered only when uninstall is not being promoted; its flag
                // is progress == null, so it changes while work runs.
                if (!promoteUninstall && defaultUpdate != null) {
                    options.add(DropdownItem(i18n.tr(strings[16]), 1, progress == null))
                }

                // This entry's text is built with the operating system's file manager name.
                options.add(DropdownItem(i18n.tra(strings[18], strings[0] to osIntegration.fileManagerName), 2))
                // Tools that can be uninstalled get an uninstall entry (value 3) unless the button
                // above already offers it. Tools that cannot be uninstalled instead get a
                // delimiter and a final value 0 entry naming the tool, with its flag set to false.
                if (canBeUninstalled) {
                    if (!promoteUninstall) {
                        options.add(DropdownItem(3, progress == null) {
                            ToolContentColorProvider(i18n)(this)
                        })
                    }
                } else {
                    options.add(DropdownItem.Delimiter as DropdownItem<Int>)
                    options.add(
                        DropdownItem(
                            i18n.tra(
                                strings[12],
                                strings[25] to strings[6],
                                strings[7] to toolName
                            ),
                            0,
                            false
                        )
                    )
                }

                // The same counter and arguments are used for the open and close events and are
                // passed to the choice handler, so all events from this menu are grouped together.
                val counter = Counters.UI.InstalledToolsPopup
                val args = EventGenerator.Mouse + EventData.ManuallyInstalled(true)
                Dropdown(
                    options.toList(),
                    onItemClick = ManuallyInstalledToolChoiceHandler(applicationManager, onUninstalling, entry, osIntegration, statisticsManager, counter, args),
                    onOpen = {
                        statisticsManager.event(counter, args + EventAction.Open)
                    },
                    onClose = {
                        statisticsManager.event(counter, args + EventAction.Close)
                    },
                    anchorIndication = MoreIconHoverIndication(),
                    anchor = ComposableSingletonsToolsList.manuallyInstalledToolMenuAnchor,
                )
            }
        }
    }
}

/**
 * Encoded string table of the tool row, decoded on first use.
 */
private object ManuallyInstalledToolStrings {
    /**
     * Assigned once in init and then read by index from ManuallyInstalledToolStrings.table.
     */
    val table: Array<String>

    init {
        val strings = arrayOfNulls<String>(26)
        var count = 0
        var source = ""
        var length = source.length
        // The first chunk length is fixed here; every later length is read from the character that
        // precedes its chunk.
        var chunkLength = '\u000b'.code
        var position = -1
        var key = 13
        var secondPass = false
        strings.fill("")
        while (source.isNotEmpty()) {
            position++
            strings[count++] = decode(key, toChars(source.substring(position, position + chunkLength)))
            position += chunkLength
            if (position < length) {
                chunkLength = source[position].code
                continue
            }
            // After the second block ends, the loop exits; otherwise decoding restarts on the next
            // block with another key and the starting length.
            if (secondPass) {
                break
            }
            // the second block of data is decoded with another key
            secondPass = true
            key = 7
            source = ""
            length = source.length
            chunkLength = '\u000b'.code
            position = -1
        }
        // The unchecked cast holds because every slot was prefilled with a non-null empty string
        // before decoding.
        @Suppress("UNCHECKED_CAST")
        table = strings as Array<String>
    }

    private fun toChars(text: String): CharArray {
        val chars = text.toCharArray()
        // Single-character chunks are XORed once more before the general pass, as in the other
        // table.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x7c).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        // Each character is XORed with the key combined with a mask chosen by its position modulo
        // 7; interning lets equal strings share one instance.
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 73
                1 -> 94
                2 -> 125
                3 -> 95
                4 -> 83
                5 -> 116
                else -> 124
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
