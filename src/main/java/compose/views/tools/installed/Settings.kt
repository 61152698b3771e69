/*
 * Shows one installed tool's settings screen as a settings tab and an about tab, with an update
 * footer only when the model has a default update. The tab titles come from a string table built
 * once when the file loads, by walking packed chunks and XOR-unmasking each one. The selected tab
 * is saveable state keyed on the tool's name and version, and each switch updates it and then
 * sends a statistics event.
 */
package compose.views.tools.installed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.Tab
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import components.layout.View

import compose.components.POSITIONS
import compose.components.TabSwitch
import compose.components.TabSwitchItem
import compose.components.DefaultTabSwitchContentPadding

import compose.views.tools.installed.components.ToolAbout
import compose.views.tools.installed.components.ToolSettings
import compose.views.tools.installed.components.ToolUpdateFooter

import unnamed.APP_HORIZONTAL_PADDING

// Lookup strings of the settings tabs, decoded when the file class is loaded.
private val strings: Array<String> = run {
    val decoded = arrayOfNulls<String>(4)
    var count = 0
    var data = ""
    var length = data.length
    var chunkLength = 0x13
    var index = -1
    var key = 62
    var secondPart = false
    // Filling every slot with a non-null string lets the unchecked cast below hold.
    decoded.fill("")
    while (data.isNotEmpty()) {
        // The index sits on the length character before each chunk, so this step moves it to the
        // chunk's first character.
        index++
        decoded[count++] = decodeChunk(key, maskChunk(data.substring(index, index + chunkLength)))
        // The index now points at the next chunk's length character, and that character's code
        // becomes the next chunk length.
        index += chunkLength
        if (index < length) {
            chunkLength = data[index].code
        } else if (!secondPart) {
            // The second pass restarts with its own data, length and key. The flag makes the next
            // time the data runs out end the loop.
            data = ""
            length = data.length
            chunkLength = 0x10
            index = -1
            key = 42
            secondPart = true
        } else {
            break
        }
    }
    @Suppress("UNCHECKED_CAST")
    val result = decoded as Array<String>
    result
}

/**
 * Only a one-character chunk gets the extra XOR with 0x3b.
 */
private fun maskChunk(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x3b).toChar()
    }
    return chars
}

private fun decodeChunk(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
        val salt = when (position % 7) {
            0 -> 42
            1 -> 53
            2 -> 86
            3 -> 109
            4 -> 127
            5 -> 54
            else -> 59
        }
        // Each character is XORed with the key XOR a salt that cycles every 7 positions. For key
        // 62 at position 8, 8 % 7 is 1, so the salt is 53 and the mask is 62 xor 53 = 11.
        chars[position] = (chars[position].code xor (key xor salt)).toChar()
    }
    return String(chars).intern()
}

@Composable
fun Settings(model: ApplicationManagerModelLocalEntryModel) {
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current

    View(
        showFooter = model.defaultUpdate != null,
        footer = {
            ToolUpdateFooter(model)
        },
        paddings = PaddingValues(0.dp),
        scrollable = false
    ) {
        // Keying on nameAndVersion brings the left tab back for a different tool.
        val selectedTab = rememberSaveable(model.feedItem.nameAndVersion) { mutableStateOf(POSITIONS.LEFT) }

        // On a switch, the position is stored before the event is sent, so LEFT reports Settings
        // and the other position reports About.
        TabSwitch(
            left = TabSwitchItem(title = i18n.tr(strings[3])) {
                ToolSettings(model)
            },
            right = TabSwitchItem(
                title = i18n.tr(strings[1]),
                contentPadding = PaddingValues(
                    start = APP_HORIZONTAL_PADDING,
                    end = APP_HORIZONTAL_PADDING,
                    top = DefaultTabSwitchContentPadding.calculateTopPadding(),
                    bottom = DefaultTabSwitchContentPadding.calculateBottomPadding()
                )
            ) {
                ToolAbout(model)
            },
            selected = selectedTab.value,
            onSwitch = { position, _ ->
                selectedTab.value = position
                val tab: Tab = if (selectedTab.value == POSITIONS.LEFT) Tab.Settings else Tab.About
                statisticsManager.event(
                    Counters.UI.ToolSettings,
                    EventGenerator.Mouse + tab + EventData.Tool(
                        model.feedItem.applicationType
                    ) + EventData.Build(model.feedItem.build) + EventAction.Open
                )
            }
        )
    }
}
