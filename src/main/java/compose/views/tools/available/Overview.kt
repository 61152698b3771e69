/*
 * Shows one remote tool's details as a two-tab screen, with an overview on the left and a versions
 * grid on the right that is enabled only for tools that are not online. An install footer appears
 * only on the left tab while the feed's build is not installed or an operation is in progress.
 * Install clicks and tab switches are reported through the statistics manager. On first entry, a
 * tool with no installed builds is marked as explored. Tab titles are read from the encoded
 * `OverviewStrings` table.
 */
package compose.views.tools.available

import compose.views.tools.available.components.ToolOverview
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.analytics.Tab
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.Freshness
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalToolFreshnessManager

import components.layout.View

import compose.components.POSITIONS
import compose.components.TabSwitch
import compose.components.TabSwitchItem
import compose.components.ToolVersionsGrid
import compose.views.tools.available.components.ToolInstallFooter

import jewel.unit

@Composable
fun Overview(
    tool: ApplicationManagerModelRemoteEntryModel,
) {
    val statisticsManager = LocalStatisticsManager.current
    val freshnessManager = LocalToolFreshnessManager.current
    val i18n = LocalI18n.current

    // The saveable key joins application type and name, so each tool keeps its own selected tab
    // across recreation; it starts on the left tab.
    var selectedTab by rememberSaveable("${tool.feedItem.applicationType}${tool.feedItem.name}") {
        mutableStateOf(POSITIONS.LEFT)
    }

    val modelState by LocalApplicationManager.current.state.collectAsState()
    // A null progress means the matching local entry has no operation running, or there is no
    // match.
    val progress = modelState.matchLocalEntry(tool)?.progress
    // This is -1 for offline tools and only acts as a `remember` key, so `isDownloaded` is
    // recomputed when progress or the install count changes.
    val installedCount = if (tool.isOnline) tool.installedBuilds.size else -1
    // True only with no progress and the feed build installed; while progress is non-null this
    // stays false and the footer shows.
    val isDownloaded by remember(progress, installedCount) {
        mutableStateOf(progress == null && tool.installedBuilds.contains(tool.feedItem.build))
    }

    View(
        showFooter = selectedTab == POSITIONS.LEFT && !isDownloaded,
        footer = {
            ToolInstallFooter(tool) {
                // The footer install event names the feed item's type and build, with a mouse
                // generator and the overview source.
                val feedItem = tool.feedItem

                statisticsManager.event(
                    Counters.UI.AvailableTools,
                    EventAction.Install
                            + EventGenerator.Mouse
                            + EventSource.ToolOverview
                            + EventData.Tool(feedItem.applicationType)
                            + EventData.Build(feedItem.build)
                )
            }
        },
        paddings = PaddingValues(0.unit),
        scrollable = false,
        content = {
            val displayOtherVersion = !tool.isOnline
            TabSwitch(
                TabSwitchItem(
                    i18n.tr(OverviewStrings.table[3]),
                    content = {
                        ToolOverview(tool)
                    }
                ),
                TabSwitchItem(
                    i18n.tr(OverviewStrings.table[0]),
                    enabled = displayOtherVersion,
                    content = {
                        if (displayOtherVersion) {
                            // The grid supplies the clicked item and its generator, so the event
                            // records that item's build rather than the feed build.
                            ToolVersionsGrid(tool) { item, generator ->
                                statisticsManager.event(
                                    Counters.UI.AvailableTools,
                                    EventAction.Install
                                            + EventData.Tool(item.applicationType)
                                            + EventData.Build(item.build)
                                            + generator
                                            + EventSource.ToolVersions
                                )
                            }
                        }
                    }
                ),
                { position, _ ->
                    selectedTab = position

                    // The tab is derived from the newly stored position: LEFT maps to Overview,
                    // any other position to Versions.
                    val tab = if (selectedTab == POSITIONS.LEFT) Tab.Overview else Tab.Versions
                    statisticsManager.event(
                        Counters.UI.AvailableTools,
                        EventAction.Open + EventGenerator.Mouse + tab
                    )
                },
                selected = selectedTab
            )
        }
    )

    // Keyed on `Unit`, so this runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        if (tool.installedBuilds.isEmpty()) {
            freshnessManager.upgradeFreshness(tool.feedItem, Freshness.Explored)
        }
    }
}

// Tab titles are stored encoded and decoded on first use
private object OverviewStrings {
    /**
     * The seven values are cycled by character index modulo 7.
     */
    private val mask = intArrayOf(49, 12, 9, 11, 67, 99, 124)

    /**
     * Callers index 0 to 3; if decoding yields nothing, four blank titles keep those indices
     * valid.
     */
    val table: Array<String> = ArrayList<String>(4).apply {
        decodeChunks("", 8, 110, this)
        decodeChunks("", 0x13, 104, this)
    }.toTypedArray().let { if (it.isEmpty()) Array(4) { "" } else it }

    // Every chunk after the first is preceded by a character holding its length
    private fun decodeChunks(data: String, firstLength: Int, key: Int, out: MutableList<String>) {
        // Only the first chunk's length comes from the caller.
        var length = firstLength
        // Starting at -1 lets the increment land on 0 first and later step past each length
        // character.
        var index = -1
        while (data.isNotEmpty()) {
            index++
            out += decode(key, data.substring(index, index + length))
            // After this, index points at the length character of the next chunk, or past the end.
            index += length
            if (index >= data.length) return
            length = data[index].code
        }
    }

    private fun decode(key: Int, chunk: String): String {
        val chars = chunk.toCharArray()
        // A one-character chunk gets an extra xor with 0x7c before the keyed pass.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x7c).toChar()
        }
        for (index in chars.indices) {
            // Example: index 8 uses mask[1] = 12, so with key 110 the character is xored with 110
            // xor 12 = 98.
            chars[index] = (chars[index].code xor (key xor mask[index % 7])).toChar()
        }
        return String(chars).intern()
    }
}
