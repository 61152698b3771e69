package components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.Link
import compose.components.MoreIcon
import compose.components.MoreIconHoverIndication
import compose.components.ToolUninstallInfo
import compose.components.decorations.SecondaryText
import compose.components.decorations.rememberResettableState
import jewel.Dropdown
import jewel.DropdownItem
import unnamed.APP_HORIZONTAL_PADDING

// Texts of the link area of an online tool, stored encoded and decoded on first use.
private val onlineToolLinkStrings: Array<String> by lazy {
    decodeStringTable(4, "", 19, 27, "", 19, 109, intArrayOf(17, 101, 32, 6, 100, 76, 66), 0x42)
}

// Texts of the menu of an online tool, stored encoded and decoded on first use.
private val onlineToolMenuStrings: Array<String> by lazy {
    decodeStringTable(7, "", 74, 90, "", 28, 99, intArrayOf(73, 105, 104, 82, 59, 83, 2), 2)
}

@Composable
fun OnlineTool(
    entry: ApplicationManagerModelLocalEntryModel,
    onUninstalling: (ToolUninstallInfo) -> Unit,
    onLaunch: () -> Unit,
) {
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current
    // Turns back to false on its own after three seconds.
    var openingState by rememberResettableState(false, 3000L)
    Tool(
        name = entry.feedItem.name,
        nameDescriptor = translateVendor(entry.feedItem.vendor),
        iconUrl = entry.feedItem.iconUrl ?: "",
        onClick = {
            openingState = true
            onLaunch()
        },
        description = {
            if (openingState) {
                SecondaryText(i18n.tr(onlineToolLinkStrings[3]))
            } else {
                Link(
                    i18n.tr(onlineToolLinkStrings[2]),
                    url = entry.feedItem.homeUrl,
                    style = MaterialTheme.typography.body2,
                )
            }
        },
    ) {
        Row(
            Modifier.padding(end = APP_HORIZONTAL_PADDING),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Dropdown(
                listOf(
                    DropdownItem(onlineToolMenuStrings[1]) { OnlineToolRowContent(i18n)(this) }
                ),
                OnlineToolChoiceHandler(statisticsManager, onUninstalling, entry),
                OnlineToolCloseHandler(statisticsManager),
                OnlineToolOpenHandler(statisticsManager),
                anchorIndication = MoreIconHoverIndication(),
                anchor = ComposableSingletonsToolsList.lambda_4,
            )
        }
    }
}

private fun decodeStringTable(
    size: Int,
    firstPart: String,
    firstLength: Int,
    firstKey: Int,
    secondPart: String,
    secondLength: Int,
    secondKey: Int,
    mask: IntArray,
    singleCharMask: Int,
): Array<String> {
    val out = arrayOfNulls<String>(size)
    out.fill("")
    val count = decodeSegments(firstPart, firstLength, firstKey, mask, singleCharMask, out, 0)
    decodeSegments(secondPart, secondLength, secondKey, mask, singleCharMask, out, count)
    @Suppress("UNCHECKED_CAST")
    return out as Array<String>
}

/**
 * Decodes the XOR-encoded segments of [encoded] into [out] from index [start] on; every segment after
 * the first is preceded by a char holding its length. Returns the next free index of [out].
 */
private fun decodeSegments(
    encoded: String,
    firstLength: Int,
    key: Int,
    mask: IntArray,
    singleCharMask: Int,
    out: Array<String?>,
    start: Int,
): Int {
    var count = start
    var length = firstLength
    var position = -1
    while (encoded.isNotEmpty()) {
        position++
        val chars = encoded.substring(position, position + length).toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor singleCharMask).toChar()
        }
        for (index in chars.indices) {
            chars[index] = (chars[index].code xor (key xor mask[index % 7])).toChar()
        }
        out[count++] = String(chars).intern()
        position += length
        if (position >= encoded.length) {
            return count
        }
        length = encoded[position].code
    }
    return count
}
