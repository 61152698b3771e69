package compose.views.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.Tab
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.POSITIONS
import compose.components.TabSwitch
import compose.components.TabSwitchItem
import compose.components.ToolLinksList
import compose.components.DefaultTabSwitchContentPadding
import compose.views.settings.components.AppCard

import components.layout.ViewDelimiter

import unnamed.APP_HORIZONTAL_PADDING

import org.xnap.commons.i18n.I18n

// Encoded string tables: each part is a run of chunks, every chunk after the first led by its length.
private val settingsStrings: List<String> = (
    decodeStrings("", '\b', 116, intArrayOf(23, 98, 102, 11, 118, 101, 39), 0x27) +
        decodeStrings("", '\u0013', 28, intArrayOf(23, 98, 102, 11, 118, 101, 39), 0x27)).let { if (it.isEmpty()) List(2) { "" } else it }

private val toolsStrings: List<String> = (
    decodeStrings("", '8', 14, intArrayOf(69, 23, 83, 22, 71, 121, 3), 3) +
        decodeStrings("", 'J', 50, intArrayOf(69, 23, 83, 22, 71, 121, 3), 3)).let { if (it.isEmpty()) List(6) { "" } else it }

private fun decodeStrings(part: String, firstLength: Char, key: Int, table: IntArray, singleCharKey: Int): List<String> {
    val result = ArrayList<String>()
    var length = firstLength.code
    var index = -1
    while (part.isNotEmpty()) {
        index++
        result += decodeChunk(part.substring(index, index + length).toCharArray(), key, table, singleCharKey)
        index += length
        if (index >= part.length) break
        length = part[index].code
    }
    return result
}

private fun decodeChunk(chars: CharArray, key: Int, table: IntArray, singleCharKey: Int): String {
    if (chars.size == 1) chars[0] = (chars[0].code xor singleCharKey).toChar()
    for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor table[i % 7])).toChar()
    }
    return String(chars).intern()
}

internal class SettingsContent(
    private val i18n: I18n,
    private val forced: MutableState<Boolean>,
    private val selectedTab: MutableState<POSITIONS>,
    private val accountManager: AccountManager,
    private val updates: UpdateInfo,
    private val toolsExpanded: MutableState<Boolean>,
    private val toolsExpandCondition: Boolean,
    private val proxyExpanded: MutableState<Boolean>,
    private val proxyExpandCondition: Boolean,
    private val statisticsManager: StatisticsManager,
) {

    @Composable
    fun Content() {
        if (forced.value) selectedTab.value = POSITIONS.LEFT

        TabSwitch(
            selected = selectedTab.value,
            left = TabSwitchItem(
                title = i18n.tr(settingsStrings[0]),
                content = {
                    AccountContent(
                        accountManager = accountManager,
                        updates = updates,
                        toolsExpanded = toolsExpanded,
                        toolsExpandCondition = toolsExpandCondition,
                        proxyExpanded = proxyExpanded,
                        proxyExpandCondition = proxyExpandCondition,
                        statisticsManager = statisticsManager
                    )
                }),
            right = TabSwitchItem(
                title = i18n.tr(settingsStrings[1]),
                contentPadding = PaddingValues(
                    start = APP_HORIZONTAL_PADDING,
                    top = DefaultTabSwitchContentPadding.calculateTopPadding(),
                    end = APP_HORIZONTAL_PADDING,
                    bottom = DefaultTabSwitchContentPadding.calculateBottomPadding()
                ),
                content = { ToolsTab() }
            ),
            onSwitch = { tab, _ ->
                selectedTab.value = tab
                forced.value = false

                val position = if (selectedTab.value == POSITIONS.LEFT) Tab.Settings else Tab.About
                val counter = Counters.UI.SelfSettings
                val data = EventAction.Open.plus(EventGenerator.Mouse).plus(position)
                statisticsManager.event(counter, data)
            }
        )
    }

    @Composable
    private fun ToolsTab() {
        val counter = Counters.UI.ToolsOpenWebsite
        val data = EventAction.Open.plus(EventGenerator.Mouse).plus(EventData.Tool(toolsStrings[5]))
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            AppCard(updates)
            ViewDelimiter()
            ToolLinksList {
                ToolLinksContent(
                    i18n, statisticsManager, counter, data
                )()
            }
        }
    }
}
