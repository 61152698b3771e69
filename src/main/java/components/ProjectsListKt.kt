/*
 * Shows the user's projects as a keyboard-navigable list. Local projects are filtered and ranked
 * by the search text, and favourites are placed ahead of the rest between a header and a divider.
 * Space projects come last. The whole list is built as ListItem values and handed to
 * LazyColumnWithKeyboardNavigation. That function keeps the selection as an index plus a key in
 * MutableStates shared by every shortcut action, and it runs each change under one Mutex so moves,
 * Enter and the resync after a list change never interleave. Opening a project runs the launching
 * callback, records a statistics event, starts the open through ApplicationManager and calls
 * onProjectLaunched after openingStateDuration. The shown strings come from tables decoded by the
 * XOR helpers further down.
 */
package components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.manager.space.SpaceProjectEntry
import components.layout.VerticalScrollable
import compose.components.DEFAULT_BLINKER_HEIGHT
import compose.components.DefaultScrollbarPaddings
import compose.components.TopBlinker
import compose.components.decorations.rememberResettableState
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalThemeManager
import compose.components.decorations.SecondaryText
import compose.components.decorations.hoverable
import compose.components.decorations.mouseClickable
import compose.jewel.HotkeyEffect
import compose.jewel.HotkeyTooltip
import compose.jewel.TextTooltip
import compose.navigation.projectAddToFavorites
import compose.navigation.projectHide
import jewel.IconButton
import jewel.ImageFromDataUrl
import jewel.icons.Icon
import jewel.icons.icon.Favorite
import jewel.icons.icon.FavoriteOutlined
import jewel.unit
import kotlinx.coroutines.flow.update
import navigation.Screen
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.DisposableShortcutSubscription
import unnamed.HOVER_BACKGROUND
import unnamed.breakable
import compose.components.Avatar
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.res.painterResource
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.i18n.i18n
import compose.components.MoreIcon
import compose.components.MoreIconHoverIndication
import compose.jewel.TooltipArea
import jewel.Dropdown
import jewel.DropdownItem
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.LocalDensity
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import androidx.compose.runtime.MutableState
import com.intellij.psi.codeStyle.NameUtil
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlin.math.max
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope
import org.tinylog.kotlin.Logger

/**
 * Milliseconds. This is both the reset time of a row's launching state in projectItem and the
 * delay before onProjectLaunched in openProject, so the "opening" label and the callback share one
 * duration.
 */
private const val openingStateDuration = 3000L

// Decodes the string table once, chunk by chunk; each chunk's length is read from the character just before it.
internal val projectsStrings: Array<String?> = run {
    // Holds 48 slots, so every index read elsewhere (7, 26, 30, 33, 34, 35, 42) must stay below
    // 48.
    val table = arrayOfNulls<String>(48)
    var index = 0
    var source = ""
    var length = "".length
    var chunkLength = '\r'.code
    var offset = -1
    // Pre-filling means a slot the loop never writes reads as a non-null string, so the `!!` reads
    // elsewhere do not throw for it.
    table.fill("")
    // The first chunk starts at offset 0 and uses the initial chunkLength. Every later chunk is
    // preceded by one character whose char code gives its length, which is why offset is bumped
    // past that character before each substring.
    outer@ while (source.isNotEmpty()) {
        var key = 66
        offset++
        var chunk = source.substring(offset, offset + chunkLength)
        // A stage of -1 means chunks still come from the first source, decoded with key 66. A
        // stage of 0 means they come from the second source, decoded with key 59.
        var stage = -1
        while (true) {
            // toCharsForKey alters only single-character chunks. fromCharsWithKey then XORs every
            // character with the key combined with a position-dependent mask.
            val decoded = fromCharsWithKey(key, toCharsForKey(chunk))
            if (stage == 0) {
                table[index++] = decoded
                offset += chunkLength
                if (offset < length) {
                    // Reads the next chunk's length and stays in this inner loop, so the rest of
                    // the second source keeps key 59.
                    chunkLength = source[offset].code
                } else {
                    break@outer
                }
            } else {
                table[index++] = decoded
                offset += chunkLength
                if (offset < length) {
                    chunkLength = source[offset].code
                    // Restarts the outer loop, which resets key to 66 for the next chunk of the
                    // first source.
                    continue@outer
                }
                // The first source is exhausted, so the loop swaps in the second source with its
                // own initial chunk length. offset is reset to -1 so the increment below lands on
                // 0.
                source = ""
                length = "".length
                chunkLength = '8'.code
                offset = -1
            }
            // Switches the key for the second source. From here on only the stage-0 branch runs,
            // until the end of the source breaks out of both loops.
            key = 59
            offset++
            chunk = source.substring(offset, offset + chunkLength)
            stage = 0
        }
    }
    table
}

/**
 * Used as the composition key around each project row in ProjectsList. State remembered inside the
 * row, such as the launching flag, therefore stays with the project rather than with its position
 * when the list reorders.
 */
val ApplicationManagerModelProjectEntry.openingKey: String
    get() = key + projectsStrings[7]

// Keys of the favourites header and footer list items, kept encoded
private object FavoriteSectionKeys {
    /**
     * ProjectsList reads index 1 for the favourites header key and index 0 for the divider key.
     */
    val values: Array<String>

    init {
        val packed = ""
        val result = arrayOfNulls<String>(2)
        var count = 0
        // Uses the same length-prefixed chunk layout as decodeStrings: the first chunk uses this
        // length, and later chunks take theirs from the preceding character. Each chunk is decoded
        // with seed 110.
        var chunkLength = 7
        var position = -1
        result.fill("")
        while (packed.isNotEmpty()) {
            position++
            result[count++] = decode(110, prepare(packed.substring(position, position + chunkLength)))
            position += chunkLength
            if (position >= "".length) break
            chunkLength = packed[position].code
        }
        @Suppress("UNCHECKED_CAST")
        values = result as Array<String>
    }

    /**
     * Only a one-character chunk gets an extra XOR before the positional masking. Longer chunks go
     * to decode unchanged.
     */
    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x7c).toChar()
        }
        return chars
    }

    /**
     * Each character is XORed with the seed combined with a mask chosen by its position modulo 7,
     * so the masks repeat every seven characters. For example, the character at index 8 uses the
     * same mask as the one at index 1.
     */
    private fun decode(seed: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 105
                1 -> 100
                2 -> 121
                3 -> 77
                4 -> 48
                5 -> 56
                else -> 124
            }
            chars[index] = (chars[index].code xor (seed xor mask)).toChar()
        }
        // Interning returns the canonical instance of the decoded string.
        return String(chars).intern()
    }
}

@Composable
fun ProjectsList(
    projects: List<ApplicationManagerModelProjectEntry>,
    spaceProjects: List<SpaceProjectEntry>,
    filter: String = "",
    lazyListState: LazyListState = rememberLazyListState(),
    onProjectLaunching: () -> Unit = {},
    onProjectLaunched: () -> Unit = {}
) {
    val i18n = LocalI18n.current
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current

    // An empty filter returns the list as given. Otherwise only matching entries remain, ranked
    // best match first.
    val list = projects.filterAndSortByPriority(filter)

    // When no local project is left, NoProjects replaces the whole list, so Space projects are not
    // shown either.
    if (list.isEmpty()) {
        NoProjects(filter)
        return
    }

    // Favorite first
    val (fav, notFav) = list.partition { it.project.favorite }

    val direction = LocalLayoutDirection.current

    val scrollbarAdapter = rememberScrollbarAdapter(lazyListState)
    val modifier = Modifier.fillMaxSize()
    val contentPadding = PaddingValues(vertical = DEFAULT_BLINKER_HEIGHT)
    // The header sits at index 0 and favourites at 1..fav.size, so the blinker stays hidden while
    // the top visible item is inside the favourites block. For example, with 3 favourites, first
    // visible indices 0 to 3 hide it and index 4 (the divider) shows it.
    val topBlinker: @Composable BoxScope.(Dp) -> Unit = { topContentPaddingFromParent ->
        val shouldHide = fav.isNotEmpty() && lazyListState.firstVisibleItemIndex <= fav.size
        if (!shouldHide)
            TopBlinker(topContentPaddingFromParent)
    }
    // The extra bottom space matches the blinker-height padding the content gets, so the scrollbar
    // track ends where the list content does.
    val adapterPadding = PaddingValues(
        start = DefaultScrollbarPaddings.calculateStartPadding(direction),
        top = DefaultScrollbarPaddings.calculateTopPadding(),
        end = DefaultScrollbarPaddings.calculateEndPadding(direction),
        bottom = DefaultScrollbarPaddings.calculateBottomPadding() + DEFAULT_BLINKER_HEIGHT
    )

    VerticalScrollable(
        scrollbarAdapter,
        modifier,
        contentPadding,
        topBlinker = topBlinker,
        scrollbarPaddings = adapterPadding,
        content = {
            val uiList = buildList {
                // Computed once per build and handed to every project row.
                val sshUrls = spaceProjects.map { it.sshUrl }
                // The section keys are hidden strings, both alike: each gets its place in the list appended.
                if (fav.isNotEmpty()) {
                    // The header, the favourites and the divider are added only when favourites
                    // exist, so they appear together or not at all.
                    add(ListItem(FavoriteSectionKeys.values[1] + 1, true) {
                        ProjectsListHeaderContent(i18n)(it)
                    })
                    for (entry in fav) {
                        // Each row is composed under the project's openingKey, so the launching
                        // state remembered in projectItem follows the project.
                        key(entry.openingKey) {
                            add(projectItem(entry, filter, sshUrls, onProjectLaunching, statisticsManager, applicationManager, onProjectLaunched))
                        }
                    }
                    add(ListItem(FavoriteSectionKeys.values[0] + 0, true, content = ComposableSingletonsProjectsList.favoriteSectionDivider))
                }
                // Non-favourites follow the divider, still in ranking order.
                for (entry in notFav) {
                    key(entry.openingKey) {
                        add(projectItem(entry, filter, sshUrls, onProjectLaunching, statisticsManager, applicationManager, onProjectLaunched))
                    }
                }
                // Space projects always go after every local project and are not filtered by the
                // search text.
                spaceProjects.forEach { space ->
                    add(ListItem(space.key) {
                        SpaceProjectRowContent(space)(it)
                    })
                }
            }
            LazyColumnWithKeyboardNavigation(uiList, lazyListState, filter.isNotEmpty())
        }
    )
}

// A project's row: a click opens it with the mouse, Enter with the keyboard; it shows "opening" for a while.
@Composable
private fun projectItem(
    entry: ApplicationManagerModelProjectEntry,
    filter: String,
    sshUrls: List<String>,
    onProjectLaunching: () -> Unit,
    statisticsManager: StatisticsManager,
    applicationManager: ApplicationManager,
    onProjectLaunched: () -> Unit,
): ListItem {
    // Resets to false by itself after openingStateDuration. It is remembered at this call site, so
    // each keyed row has its own.
    val launching = rememberResettableState(false, openingStateDuration)
    // The Enter handler and the row content share this state, so opening with the keyboard or the
    // mouse shows the same "opening" label.
    val onEnter = OpenWithKeyboard(entry, launching, onProjectLaunching, statisticsManager, applicationManager, onProjectLaunched)
    // The false flag here differs from the true passed for the favourites header and divider. The
    // third argument is the action run when Enter is pressed on the selected row.
    return ListItem(entry.key, false, onEnter) { selected ->
        ProjectRowContent(entry, filter, sshUrls, launching, onProjectLaunching, statisticsManager, applicationManager, onProjectLaunched)(selected)
    }
}

// Draws one project row with its icon, name, path, favorite button and menu.
@Composable
fun Project(
    entry: ApplicationManagerModelProjectEntry,
    current: Boolean,
    opening: Boolean,
    onClick: () -> Unit,
    highlightedText: String? = "",
    isClonedFromSpace: Boolean
) {
    val manager = LocalSettingsManager.current
    val i18n = LocalI18n.current
    val isHovered = remember { mutableStateOf(false) }
    // The hide shortcut is registered only for the current row, so the hotkey acts on the selected
    // project alone. The subscription is removed when the row stops being current.
    if (current) {
        DisposableShortcutSubscription(Unit) {
            addShortcut(projectHide, action = MarkProjectHiddenAction(manager, entry))
        }
    }
    Row(
        modifier = Modifier
            .mouseClickable(onClick)
            .let {
                // The current row keeps the highlight at all times. Other rows track hover in
                // isHovered, which also decides whether the favourite button appears.
                if (current) {
                    it.background(HOVER_BACKGROUND.current())
                } else {
                    it.hoverable(isHovered)
                }
            }
            .pointerHoverIcon(PointerIcon.Hand)
            .fillMaxWidth()
            .padding(
                start = APP_HORIZONTAL_PADDING, top = 7.dp,
                bottom =
                    1.5.unit
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        val darkTheme = LocalThemeManager.current.isDarkTheme()
        // The icon is picked in this order: the URL matching the theme, then any non-empty URL,
        // then the icon of the default open item, then the first open item. For example, a dark
        // theme with only a light URL uses the light one. With no URLs and no open items, icon is
        // null.
        val icon = when {
            darkTheme.not() && entry.project.lightIconUrl.isNotEmpty() -> {
                entry.project.lightIconUrl
            }

            darkTheme && entry.project.darkIconUrl.isNotEmpty() -> {
                entry.project.darkIconUrl
            }

            entry.project.lightIconUrl.isNotEmpty() -> {
                entry.project.lightIconUrl
            }

            entry.project.darkIconUrl.isNotEmpty() -> {
                entry.project.darkIconUrl
            }

            else -> {
                (entry.openItems.firstOrNull {
                    it.key == entry.defaultOpenItemKey
                } ?: entry.openItems.firstOrNull())?.iconUrl
            }
        }
        ImageFromDataUrl(
            icon,
            projectsStrings[26]!!,
            Modifier
                .padding(top = 6.dp)
                .size(4.unit)
        )

        Column(
            modifier = Modifier
                .weight(1f)
                .padding(
                    start = 1.unit, end = APP_HORIZONTAL_PADDING
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                Row(
                    modifier = Modifier
                        .padding(vertical = 0.55.unit)
                        .weight(1f),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        entry.project.name,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.subtitle2
                    )
                    if (isClonedFromSpace) {
                        Spacer(Modifier.width(1.unit))
                        SpaceIcon()
                    }
                }
                Row(
                    modifier = Modifier, verticalAlignment = Alignment.Top
                ) {
                    // The favourite button shows only on hover or on the current row. The menu
                    // spacer below is always present.
                    if (isHovered.value || current) {
                        // Flips the favourite flag read at this composition and stores it in
                        // settings under the project's full path. The list regroups on the next
                        // composition.
                        val onAddToFavoritesClick = {
                            manager.settings.update {
                                it.markProjectFavorite(entry.project.fullPath, !entry.project.favorite)
                            }
                        }

                        // The tooltip text and the icon below both follow entry.project.favorite,
                        // so they change together after a toggle.
                        val addToFavoritesTooltip = if (entry.project.favorite) {
                            i18n.tr(projectsStrings[30]!!)
                        } else {
                            i18n.tr(projectsStrings[33]!!)
                        }

                        // The hotkey is bound only on the current row, so pressing it toggles
                        // exactly one project.
                        if (current) {
                            HotkeyEffect(
                                projectAddToFavorites,
                                onAddToFavoritesClick
                            )
                        }

                        TooltipArea(
                            tooltip = {
                                if (current) HotkeyTooltip(
                                    addToFavoritesTooltip,
                                    projectAddToFavorites
                                )
                                else TextTooltip(addToFavoritesTooltip)
                            }
                        ) {
                            IconButton(
                                if (entry.project.favorite) Icon.Favorite else {
                                    Icon.FavoriteOutlined
                                },
                                2.unit,
                                3.unit,
                                addToFavoritesTooltip,
                                onAddToFavoritesClick
                            )
                        }
                    }
                    Spacer(Modifier.width(0.25.unit))
                    ProjectMenu(entry)
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                // breakable() runs once and is remembered for this row instead of running on every
                // recomposition.
                val path by remember { mutableStateOf(entry.project.displayPath.breakable()) }
                // While the project is opening, the path line is replaced by a translated status
                // string. It returns once the launching state resets.
                val fullPath = if (opening) i18n.tr(projectsStrings[35]!!) else path
                SecondaryText(
                    fullPath
                )
            }
        }
    }
}

@Composable
fun SpaceProject(
    entry: SpaceProjectEntry,
    current: Boolean,
    onClick: () -> Unit
) {
    // Only read for non-current rows, through hoverable.
    val hovered = remember { mutableStateOf(false) }

    // The current project is always highlighted, the others only while hovered
    val modifier = Modifier
        .mouseClickable(onClick)
        .let {
            if (current) {
                it.background(HOVER_BACKGROUND.current())
            } else {
                it.hoverable(hovered)
            }
        }
        .pointerHoverIcon(PointerIcon.Hand)
        .fillMaxWidth()
        .padding(
            start = APP_HORIZONTAL_PADDING,
            top = 7.dp,
            bottom = 1.5.unit
        )
    Row(
        modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Seeding with the parent name plus the project name gives same-named projects under
        // different parents different seeds.
        Avatar(
            name = entry.projectName,
            modifier = Modifier.padding(top = 6.dp),
            seed = entry.parentProjectName + entry.projectName,
            size = 4.unit,
            shape = MaterialTheme.shapes.small
        )
        Column(
            Modifier
                .weight(1f)
                .padding(start = 1.unit, end = APP_HORIZONTAL_PADDING),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                Row(
                    Modifier
                        .padding(vertical = 0.55.unit)
                        .weight(1f),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = entry.projectName,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.subtitle2
                    )
                    Spacer(Modifier.width(1.unit))
                    SpaceIcon()
                }
                // The clone menu appears only for projects not yet cloned.
                if (!entry.isCloned) {
                    CloneMenu(entry)
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                // Keyed on sshUrl, so the broken-up text is recomputed when the URL changes and
                // reused otherwise.
                val sshUrl by remember(entry.sshUrl) { mutableStateOf(entry.sshUrl.breakable()) }
                SecondaryText(sshUrl)
            }
        }
    }
}

@Composable
internal fun CloneMenu(entry: SpaceProjectEntry) {
    val applicationManager = LocalApplicationManager.current
    // Reads the state's current value once per composition. The menu is rebuilt when this
    // composable recomposes.
    val localEntries = applicationManager.state.value.local
    val cloneableTools = mutableListOf<ToolEntryForCloning>()
    localEntries.forEach {
        // Only IntelliJ-platform tools can clone a project
        val data = if (it.feedItem.intelliJPlatform == null) {
            null
        } else {
            // Each cloneable tool is identified by application type and channel. A missing icon
            // URL becomes an empty string.
            ToolEntryForCloning(ApplicationIdAndChannel(it.feedItem.applicationType, it.channelId),
                                it.feedItem.nameAndVersion,
                                it.feedItem.iconUrl ?: "")
        }
        data?.let(cloneableTools::add)
    }
    val core = i18n
    val badge = projectsStrings[34]!!
    // The first entry is a read-only title row. Its ToolEntryForCloning is a placeholder with
    // empty ids, and only the entries appended after it name real tools.
    val dropdownItems: MutableList<DropdownItem<ToolEntryForCloning>> = mutableListOf(DropdownItem(core.tr(badge),
                                                                                                   ToolEntryForCloning(ApplicationIdAndChannel("", ""),
                                                                                                                       "",
                                                                                                                       ""),
                                                                                                   readOnly = true))
    // mapTo appends the tools after the title row, in the order of the local entries.
    cloneableTools.mapTo(dropdownItems) { dropdownEntry ->
        DropdownItem(dropdownEntry,
                     content = CloneMenuDropdownItemContent(dropdownEntry))
    }
    Dropdown(items = dropdownItems,
             onItemClick = CloneMenuOnClick(applicationManager, entry),
             anchorIndication = MoreIconHoverIndication(),
             anchor = ComposableSingletonsProjectsList.cloneMenuAnchor)
}

@Composable
internal fun SpaceIcon() {
    val i18n = LocalI18n.current
    val text = i18n.tr(projectsStrings[42]!!)
    TooltipArea(text, SpaceIconTooltip(i18n))
}

/**
 * Decoded on first access. Slot 0 becomes the second argument for each tool icon in the clone
 * menu.
 */
private val cloneMenuDropdownItemStrings: Array<String> by lazy {
    decodeStrings("", 4, 2, 0x1c, 43, intArrayOf(41, 18, 72, 83, 81, 87, 28))
}

private fun CloneMenuDropdownItemContent(item: ToolEntryForCloning): @Composable RowScope.() -> Unit = {
    ImageFromDataUrl(item.icon,
                     cloneMenuDropdownItemStrings[0],
                     Modifier.size(3.unit))
    Spacer(Modifier.width(1.unit))
    Text(item.name)
}

/**
 * A named Function1, so it can be passed as onItemClick and hold the manager and the Space entry
 * it needs.
 */
private class CloneMenuOnClick(private val applicationManager: ApplicationManager,
                               private val entry: SpaceProjectEntry) : Function1<ToolEntryForCloning, Unit> {
    /**
     * The clone runs inside applicationManager.launch rather than on the click's thread.
     */
    override fun invoke(applicationIdAndChannelId: ToolEntryForCloning) {
        applicationManager.launch {
            startCloneApplication(applicationManager, applicationIdAndChannelId, entry)
        }
    }
}

/**
 * Slot 0 is the resource path given to painterResource, and slot 1 is the text translated for the
 * image.
 */
private val spaceIconTooltipStrings: Array<String> by lazy {
    decodeStrings("", 9, 2, 0x69, 2, intArrayOf(108, 42, 2, 121, 87, 7, 105))
}

private fun SpaceIconTooltip(i18n: I18n): @Composable () -> Unit = {
    val text = i18n.tr(spaceIconTooltipStrings[1])
    Image(painterResource(spaceIconTooltipStrings[0]),
          text,
          Modifier.size(1.25.unit))
}

// Splits the encoded data into length-prefixed chunks and decodes each of them.
private fun decodeStrings(data: String,
                          firstLength: Int,
                          count: Int,
                          singleKey: Int,
                          step: Int,
                          keys: IntArray): Array<String> {
    // Pre-filled so slots the loop does not reach hold a non-null value before the unchecked cast
    // to Array<String>.
    val decoded = arrayOfNulls<String>(count)
    var next = 0
    var length = firstLength
    var index = -1
    decoded.fill("")
    while (data.isNotEmpty()) {
        // The first chunk starts at index 0 with firstLength characters. Each later chunk starts
        // one past the character that gave its length. For example, with firstLength 4 the chunk
        // is chars 0–3, char 4 holds the next length L, and that chunk is chars 5 to 4+L.
        index++
        decoded[next++] = decodeString(step, toXorChars(data.substring(index, index + length), singleKey), keys)
        index += length
        if (index >= data.length) {
            break
        }
        // The character's code is the next chunk's length.
        length = data[index].code
    }
    @Suppress("UNCHECKED_CAST")
    return decoded as Array<String>
}

private fun toXorChars(s: String, key: Int): CharArray {
    val chars = s.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor key).toChar()
    }
    return chars
}

/**
 * Each character is XORed with step combined with keys[index % 7], so keys must hold at least
 * seven values.
 */
private fun decodeString(step: Int, chars: CharArray, keys: IntArray): String {
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (step xor keys[index % 7])).toChar()
    }
    return String(chars).intern()
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LazyColumnWithKeyboardNavigation(
    items: List<ListItem>,
    state: LazyListState = rememberLazyListState(),
    preselectFirst: Boolean = false
) {
    val density = LocalDensity.current

    // A value of -1 means no row is selected. Shortcut actions and row content read and write this
    // same state.
    val currentIndexState = remember { mutableStateOf(-1) }
    var currentIndex by currentIndexState
    // The key is kept alongside the index so the selection can follow the same item when the list
    // is filtered or reordered.
    val currentKeyState = remember { mutableStateOf<String?>(null) }
    var currentKey by currentKeyState
    val scope = rememberCoroutineScope()
    // One lock serialises the resync below, every shortcut move and Enter, so none of them sees an
    // index that another has half updated.
    val mutex = remember { Mutex() }
    val columnContentPadding = PaddingValues(vertical = DEFAULT_BLINKER_HEIGHT)

    // Reruns whenever the list or preselectFirst changes. For example, if the selected key was at
    // index 3 and is now at 1, the index becomes 1. If the key is gone, the index is -1 and the
    // key is cleared. With preselectFirst set, the first non-header item is then selected.
    LaunchedEffect(items, preselectFirst) {
        mutex.withLock {
            // Keep the selection on the same key when the list changes
            currentIndex = items.indexOfFirst {
                it.key == currentKey
            }
            if (currentIndex == -1) {
                currentKey = null
            }
            if (preselectFirst && currentIndex == -1) {
                currentIndex = items.indexOfFirst { !it.isHeader }
                if (currentIndex != -1) {
                    currentKey = items[currentIndex].key
                }
            }
        }
    }

    // Keyed on items, so the shortcuts are re-registered with the new list and never act on a
    // stale one.
    DisposableShortcutSubscription(items) {
        addShortcut(Key.Home, action = MoveToStartSkippingHeaders(items, currentIndexState, columnContentPadding, density, scope, mutex, state, currentKeyState))
        addShortcut(Key.MoveEnd, action = MoveToEnd(items, columnContentPadding, density, scope, mutex, state, currentIndexState, currentKeyState))
        addShortcut(Key.PageUp, action = PageUpSelection(state, items, currentIndexState, columnContentPadding, density, scope, mutex, currentKeyState))
        addShortcut(Key.PageDown, action = PageDownSelection(items, state, columnContentPadding, density, scope, mutex, currentIndexState, currentKeyState))
        addShortcut(Key.DirectionDown, action = MoveDownOne(items, columnContentPadding, density, scope, mutex, state, currentIndexState, currentKeyState))
        addShortcut(Key.DirectionUp, action = MoveUpOne(items, columnContentPadding, density, scope, mutex, state, currentIndexState, currentKeyState))
        // Enter goes through the scope so it can take the same lock as the moves before reading
        // the selected index.
        addShortcut(Key.Enter) {
            scope.launch { keyboardEnterAction(mutex, items, currentIndexState) }
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colors.surface),
        state = state,
        contentPadding = columnContentPadding
    ) {
        // Headers become sticky headers with unselected content and never draw a selection. Other
        // items receive their index and the shared index state to decide whether they are
        // selected.
        items.forEachIndexed { index, item ->
            if (item.isHeader) {
                stickyHeader(item.key) {
                    LazyItemContentUnselected(item)(this)
                }
            } else {
                item(key = item.key) {
                    LazyItemContentSelected(item, index, currentIndexState)(this)
                }
            }
        }
    }
}

internal fun List<ApplicationManagerModelProjectEntry>.filterAndSortByPriority(
    filter: String
): List<ApplicationManagerModelProjectEntry> {
    // An empty filter returns the receiver itself, in its original order.
    if (filter.isEmpty()) {
        return this
    }
    // The matcher ignores case, so "PROJ" and "proj" rank the same.
    val matcher =
        NameUtil.buildMatcher("" + filter, NameUtil.MatchingCaseSensitivity.NONE)
    // An entry stays if either its name or its display path matches.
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
    // The caller's callback runs first, before the statistics event and the launch.
    function0.invoke()
    statisticsManager.event(Counters.UI.Projects, EventAction.Launch + eventGenerator)
    applicationManager.launch {
        applicationManager.openProject(
            entry.project.fullPath,
            entry.openItems.first { it.key == entry.defaultOpenItemKey },
            entry.openItems
        )
    }
    // Not tied to any composition, so onProjectLaunched still fires after the delay even if the
    // list has left the screen.
    GlobalScope.launch {
        delay(openingStateDuration)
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

/**
 * Single-character chunks get an extra XOR before fromCharsWithKey. Longer chunks pass unchanged.
 * projectsStrings uses this helper.
 */
internal fun toCharsForKey(str: String): CharArray {
    val c = str.toCharArray()
    if (c.size == 1) {
        c[0] = (c[0].code xor 64).toChar()
    }
    return c
}

private fun toCharsForKeyShort(str: String): CharArray {
    val c = str.toCharArray()
    if (c.size == 1) {
        c[0] = (c[0].code xor 15).toChar()
    }
    return c
}

private fun fromCharsWithKeyMain(key: Int, from: CharArray): String {
    for (i in from.indices) {
        val k = when (i % 7) {
            0 -> 70
            1 -> 24
            2 -> 49
            3 -> 62
            4 -> 79
            5 -> 100
            else -> 64
        }
        from[i] = (from[i].code xor (key xor k)).toChar()
    }
    return String(from).intern()
}

/**
 * projectsStrings calls this with key 66 for its first source and 59 for its second. The mask
 * comes from the character's position modulo 7.
 */
internal fun fromCharsWithKey(key: Int, from: CharArray): String {
    for (i in from.indices) {
        val k = when (i % 7) {
            0 -> 0x1e
            1 -> 0x15
            2 -> 0x10
            3 -> 0x26
            4 -> 0x66
            5 -> 0x42
            else -> 0x0f
        }
        from[i] = (from[i].code xor (key xor k)).toChar()
    }
    return String(from).intern()
}

internal fun moveSelectionBy(
    contentPadding: PaddingValues,
    density: Density,
    coroutineScope: CoroutineScope,
    mutex: Mutex,
    listState: LazyListState,
    selectedIndex: MutableState<Int>,
    selectedKey: MutableState<String?>,
    items: List<ListItem>,
    delta: Int,
) {
    // A zero step returns before launching a coroutine, so it neither changes the selection nor
    // scrolls.
    if (delta == 0)
        return

    // Converts dp to pixels by multiplying by the density and truncating. For example, 8 dp at
    // density 1.5 gives 12 px, the unit the layout offsets below use.
    val topPadding = (contentPadding.calculateTopPadding().value * density.density).toInt()
    val bottomPadding = (contentPadding.calculateBottomPadding().value * density.density).toInt()

    coroutineScope.launch {
        mutex.withLock {
            try {
                // The index is clamped to -1..size-1, where -1 means no selection. For example,
                // with 5 items, index 3 and a delta of +10, it becomes 4.
                selectedIndex.value =
                    (selectedIndex.value + delta).coerceIn(-1, items.size - 1)
                // Header rows are skipped by repeating the same step, so moving down from -1 onto
                // a header at 0 lands on index 1. The loop stops at -1 or at the last index.
                while (selectedIndex.value > -1 &&
                    selectedIndex.value < items.size - 1 &&
                    items[selectedIndex.value].isHeader /* skip headers */
                ) {
                    selectedIndex.value =
                        (selectedIndex.value + delta).coerceIn(-1, items.size - 1)
                }
                if (selectedIndex.value != -1) {
                    // Stores the key so the resync in LazyColumnWithKeyboardNavigation can find
                    // this item after the list changes.
                    selectedKey.value = items[selectedIndex.value].key
                    // An item counts as visible only if it lies fully inside the viewport minus
                    // the top and bottom padding. A partly hidden item still triggers a scroll.
                    val isVisible = listState.layoutInfo.visibleItemsInfo.any {
                        it.index == selectedIndex.value &&
                                it.offset >= listState.layoutInfo.viewportStartOffset + topPadding &&
                                (it.offset + it.size) <= listState.layoutInfo.viewportEndOffset - bottomPadding
                    }
                    if (!isVisible)
                        listState.animateScrollToItem(selectedIndex.value)
                } else {
                    // With nothing selected, the key is cleared and the list scrolls back to its
                    // first item.
                    selectedKey.value = null
                    listState.animateScrollToItem(0)
                }
            } catch (e: Throwable) {
                // Any failure is logged, so an error in the move does not escape the launched
                // coroutine.
                Logger.error(e)
            }
        }
    }

}
