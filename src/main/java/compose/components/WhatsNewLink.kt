/*
 * Builds clickable what's-new links for an installed tool and for the app itself. Their localized
 * texts are taken by index from a string table that is decoded once at load time. A click first
 * records an Open mouse event through the statistics manager, then navigates to the matching
 * screen. Both composables read the navigator, i18n and statistics manager from composition
 * locals, so those locals must be provided by an enclosing composition.
 */
package compose.components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import navigation.Screen
import navigation.LocalNavigator

// Encoded string table, decoded once when the file class is loaded
@Suppress("UNCHECKED_CAST")
private val strings: Array<String> = run {
    val result = arrayOfNulls<String>(15)
    var count = 0
    // Each triple holds a blob, its key and the length of its first entry. The count index carries
    // over between triples, so entries from both blobs land in one array in order.
    for ((blob, key, firstLength) in listOf(Triple("", 55, 28), Triple("", 17, 25))) {
        var length = firstLength
        var pos = 0
        result.fill("")
        while (blob.isNotEmpty()) {
            result[count++] = decodeChars(key, toMaskedChars(blob.substring(pos, pos + length)))
            pos += length
            if (pos >= blob.length) break
            // Each following entry is prefixed by its length
            length = blob[pos].code
            pos++
        }
    }
    result as Array<String>
}

private fun toMaskedChars(text: String): CharArray {
    val chars = text.toCharArray()
    // Only one-character entries get this extra XOR with 0x3b, applied before the shared per-index
    // decoding.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x3b).toChar()
    }
    return chars
}

private fun decodeChars(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every 7 characters and is combined with the key. For example, key 55 at
        // index 3 XORs the character with 55 xor 110 = 89.
        val mask = when (index % 7) {
            0 -> 37
            1 -> 37
            2 -> 39
            3 -> 110
            4 -> 34
            5 -> 61
            else -> 59
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // Interning makes equal decoded strings share one instance with equal literals.
    return String(chars).intern()
}

@Composable
fun WhatsNewInToolLink(
    tool: ApplicationManagerModelLocalEntryModel,
    sourceForFUS: EventSource,
    ignoreAvailableUpdate: Boolean = false,
    distinguishBuilds: Boolean = false
) {
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current
    // This returns null when ignoreAvailableUpdate is set or the tool has no default update with a
    // feed item. The link then falls back to the installed feed item.
    fun toolInfo(): ApplicationManagerModelRemoteFeedItem? {
        val defaultUpdate = if (ignoreAvailableUpdate) null else tool.defaultUpdate
        val remoteFeedItem = defaultUpdate?.feedItem
        return remoteFeedItem?.let { ApplicationManagerModelRemoteFeedItem.fromFeedItem(remoteFeedItem) }
    }

    val remoteFeedItem = toolInfo()
    val itemToShow = remoteFeedItem ?: tool.feedItem
    // With no remote item, a fixed text is shown. When the versions match and distinguishBuilds is
    // true, the remote build is inserted. Otherwise the remote version is. For example, installed
    // 1.2 and update 1.2 with distinguishBuilds false gives the version text naming 1.2.
    val friendlyText =
        if (remoteFeedItem == null) i18n.tr(strings[4])
        else if (tool.feedItem.version == remoteFeedItem.version && distinguishBuilds) i18n.tra(
            strings[1],
            Pair(strings[11], remoteFeedItem.build)
        )
        else i18n.tra(
            strings[13],
            Pair(strings[12], remoteFeedItem.version)
        )

    Link(
        text = friendlyText,
        onClick = {
            statisticsManager.whatsNew(
                action = EventAction.Open,
                generator = EventGenerator.Mouse,
                tool = itemToShow,
                source = sourceForFUS
            )
            navigator.navigate(
                Screen.WhatsNewInInstalledTool(
                    toolVersion = itemToShow,
                    applicationIdAndChannel = ApplicationIdAndChannel(
                        applicationId = tool.feedItem.applicationType,
                        channelId = tool.channelId
                    ),
                    isDetected = tool.isDetected,
                    installedViaLink = tool.settings?.installedViaLink ?: false
                )
            )
        },
        style = MaterialTheme.typography.body2
    )
}

@Composable
fun WhatsNewInAppLink(availableUpdate: UpdateInfo) {
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current

    // The caller gives no source here, so the click is always logged with ToolboxSettings as its
    // source.
    Link(
        text = i18n.tra(strings[3], Pair(strings[9], availableUpdate.version)),
        onClick = {
            statisticsManager.whatsNew(
                action = EventAction.Open,
                generator = EventGenerator.Mouse,
                tool = availableUpdate.version,
                source = EventSource.ToolboxSettings
            )
            navigator.navigate(
                Screen.WhatsNewInApp(
                    updateInfo = availableUpdate
                )
            )
        },
        style = MaterialTheme.typography.body2,
    )

}
