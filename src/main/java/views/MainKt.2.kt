package views

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import compose.jewel.TooltipArea
import compose.navigation.checkForUpdates
import compose.navigation.navigateToSettings
import compose.navigation.quitApp
import jewel.Dropdown
import jewel.DropdownItem
import jewel.icons.Icon
import jewel.icons.icon.ExternalLink
import jewel.unit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import navigation.LocalNavigator

private val settingsItemStrings = decodeStringTable(
    3, listOf(Triple("", 19, 37)), 0x29, intArrayOf(109, 12, 17, 72, 74, 111, 41)
)

private val updatesItemStrings = decodeStringTable(
    3, listOf(Triple("", 17, 106)), 0x17, intArrayOf(16, 95, 46, 34, 68, 127, 23)
)

private val externalLinkItemStrings = decodeStringTable(
    4, listOf(Triple("", 14, 6), Triple("", 16, 52)), 0x6e, intArrayOf(20, 1, 44, 99, 15, 122, 110)
)

private val quitItemStrings = decodeStringTable(
    3, listOf(Triple("", 15, 98)), 0x61, intArrayOf(117, 64, 34, 75, 2, 51, 97)
)

private val menuEventStrings = decodeStringTable(
    7, listOf(Triple("", 7, 75), Triple("", 13, 44)), 0x29, intArrayOf(119, 22, 114, 78, 7, 112, 41)
)

private val tooltipStrings = decodeStringTable(
    3, listOf(Triple("", 16, 31)), 0x11, intArrayOf(55, 120, 54, 84, 4, 58, 17)
)

// Each segment is (data, length of its first entry, key); after every entry the next char holds the next entry's length
private fun decodeStringTable(
    size: Int,
    segments: List<Triple<String, Int, Int>>,
    singleCharMask: Int,
    keyTable: IntArray,
): Array<String> {
    val table = arrayOfNulls<String>(size)
    var index = 0
    for ((data, firstLength, key) in segments) {
        var length = firstLength
        var position = -1
        table.fill("")
        while (data.isNotEmpty()) {
            position++
            val chars = data.substring(position, position + length).toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor singleCharMask).toChar()
            }
            for (i in chars.indices) {
                chars[i] = (chars[i].code xor (key xor keyTable[i % 7])).toChar()
            }
            table[index++] = String(chars).intern()
            position += length
            if (position >= data.length) {
                break
            }
            length = data[position].code
        }
    }
    @Suppress("UNCHECKED_CAST")
    return table as Array<String>
}

@Composable
fun MainMenu() {
    val localScope = rememberCoroutineScope()
    val navigator = LocalNavigator.current
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val uriHandler = LocalOsIntegration.current
    val i18n = LocalI18n.current
    val unit = 3.unit

    // Each item's value is the number of its action in the handler below (the item keys are hidden strings, all alike).
    val menuItems = listOf<DropdownItem<Int>>(
        DropdownItem(1) {
            MenuItemWithHotkey(i18n.tr(settingsItemStrings[2]), navigateToSettings)
        },
        DropdownItem(2) {
            MenuItemWithHotkey(i18n.tr(updatesItemStrings[0]), checkForUpdates)
        },
        DropdownItem.Delimiter as DropdownItem<Int>,
        DropdownItem(3) {
            Text(i18n.tr(externalLinkItemStrings[1]))
            Spacer(Modifier.width(0.25.unit))
            Icon(
                Icon.ExternalLink,
                externalLinkItemStrings[2],
                Modifier.size(2.unit)
            )
        },
        DropdownItem(4) {
            MenuItemWithHotkey(i18n.tr(quitItemStrings[2]), quitApp)
        },
    )

    Dropdown(
        menuItems,
        { key ->
            localScope.launch {
                when (key) {
                    1 -> openSettings(statisticsManager, navigator)
                    2 -> refreshApplications(applicationManager)
                    3 -> {
                        statisticsManager.event(
                            Counters.UI.ToolsOpenWebsite,
                            EventAction.Open + EventGenerator.Mouse +
                                EventData.Tool(menuEventStrings[0]) + EventData.Link(menuEventStrings[5])
                        )
                        withContext(Dispatchers.IO) { openMessageUrl(uriHandler) }
                    }
                    4 -> exitApplication(statisticsManager)
                }
            }
        },
        anchorIndication = rememberRipple(bounded = false, radius = unit / 2)
    ) {
        TooltipArea(i18n.tra(tooltipStrings[0], tooltipStrings[1] to tooltipStrings[2])) {
            SettingsIconContent(i18n)()
        }
    }
}
