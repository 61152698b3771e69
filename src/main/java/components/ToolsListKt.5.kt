package components

import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.ToolUninstallInfo
import compose.components.decorations.rememberResettableState
import compose.jewel.HotkeyEffect
import compose.navigation.updateSelectedTool
import unnamed.APP_HORIZONTAL_PADDING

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
    rememberResettableState(false, 3000L)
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
                    val updateClick = InstalledToolUpdateApplication(applicationManager, model)
                    if (selected) {
                        HotkeyEffect(updateSelectedTool, updateClick)
                    }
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
    private val table: Array<String?> = decodeTable()

    operator fun get(index: Int): String? = table[index]

    private fun decodeTable(): Array<String?> {
        val result = arrayOfNulls<String>(7)
        var count = 0
        var data = ""
        var length = "".length
        var chunkLength = 24
        var offset = -1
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
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x17).toChar()
        }
        return chars
    }

    private fun xorDecode(key: Int, chars: CharArray): String {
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
