package components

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
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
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

// Keys of the favourites header and footer list items, kept encoded
private object FavoriteSectionKeys {
    val values: Array<String>

    init {
        val packed = ""
        val result = arrayOfNulls<String>(2)
        var count = 0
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

    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x7c).toChar()
        }
        return chars
    }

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

    val list = projects.filterAndSortByPriority(filter)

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
    val topBlinker: @Composable BoxScope.(Dp) -> Unit = { topContentPaddingFromParent ->
        val shouldHide = fav.isNotEmpty() && lazyListState.firstVisibleItemIndex <= fav.size
        if (!shouldHide)
            TopBlinker(topContentPaddingFromParent)
    }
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
                val sshUrls = spaceProjects.map { it.sshUrl }
                // The section keys are hidden strings, both alike: each gets its place in the list appended.
                if (fav.isNotEmpty()) {
                    add(ListItem(FavoriteSectionKeys.values[1] + 1, true) {
                        ProjectsListHeaderContent(i18n)(it)
                    })
                    for (entry in fav) {
                        key(entry.openingKey) {
                            add(projectItem(entry, filter, sshUrls, onProjectLaunching, statisticsManager, applicationManager, onProjectLaunched))
                        }
                    }
                    add(ListItem(FavoriteSectionKeys.values[0] + 0, true, content = ComposableSingletonsProjectsList.lambda_1))
                }
                for (entry in notFav) {
                    key(entry.openingKey) {
                        add(projectItem(entry, filter, sshUrls, onProjectLaunching, statisticsManager, applicationManager, onProjectLaunched))
                    }
                }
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
    val launching = rememberResettableState(false, 3000L)
    val onEnter = OpenWithKeyboard(entry, launching, onProjectLaunching, statisticsManager, applicationManager, onProjectLaunched)
    return ListItem(entry.key, false, onEnter) { selected ->
        ProjectRowContent(entry, filter, sshUrls, launching, onProjectLaunching, statisticsManager, applicationManager, onProjectLaunched)(selected)
    }
}
