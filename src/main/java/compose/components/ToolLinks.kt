/*
 * Draws a column of tool links, each with an icon, and logs a statistics event when one is
 * clicked. ToolLinks shows either the product overview's additional links or one homepage link,
 * then adds any custom links, and hands them all to ToolLinksList. ToolLinksList stacks them with
 * LINK_PADDING between. ToolLink picks its icon by link type and falls back to the generic link
 * icon. Top-level values start up in the order they appear, so strings is ready before
 * iconsByLinkType reads it.
 */
package compose.components

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.SubcomposeLayout

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import compose.navigation.Navigator

import jewel.icons.Icon
import jewel.icons.icon.Blog
import jewel.icons.icon.Documentation
import jewel.icons.icon.Download
import jewel.icons.icon.Feedback
import jewel.icons.icon.Home
import jewel.icons.icon.IssueTracker
import jewel.icons.icon.Link
import jewel.icons.icon.Slack
import jewel.icons.icon.Twitter
import jewel.icons.icon.WhatsNew
import jewel.icons.icon.YouTube
import jewel.unit

import kotlin.math.max

import navigation.Screen
import navigation.LocalNavigator

// Strings are kept encoded; each one is XOR-ed with its key and a repeating 7-value table.
private fun decode(key: Int, text: String, table: IntArray): String {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor table[6]).toChar()
    }
    // Character i is XOR-ed with key xor table[i % 7], so the table repeats every seven
    // characters. For example, index 9 uses table[2].
    for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor table[i % 7])).toChar()
    }
    // The decoded string is interned before it is returned.
    return String(chars).intern()
}

// Each entry after the first is preceded by its length stored as a char.
private fun decodeSegment(text: String, firstLength: Int, key: Int, table: IntArray): List<String> {
    val result = ArrayList<String>()
    var length = firstLength
    var index = 0
    // Empty text gives an empty list. Callers below replace that with empty-string fallbacks.
    if (text.isEmpty()) return result
    while (true) {
        result.add(decode(key, text.substring(index, index + length), table))
        index += length
        // Decoding stops once index reaches or passes the end of the text. A length prefix that
        // runs past the end makes substring throw.
        if (index >= text.length) {
            return result
        }
        // Example: with firstLength 3 and the text "abc", then a char with code 2, then "de",
        // index goes 0→3. The length 2 is read, index moves to 4, "de" is taken from 4 to 6, and
        // the loop returns at 6.
        length = text[index].code
        index++
    }
}

/**
 * If both segments decode to nothing, 29 empty strings are used instead, so every index up to 28
 * used below stays in range.
 */
private val strings: Array<String> = ((
    decodeSegment("", 28, 16, intArrayOf(87, 123, 77, 12, 71, 126, 67)) +
        decodeSegment("", 8, 62, intArrayOf(87, 123, 77, 12, 71, 126, 67))
    ).toTypedArray()).let { if (it.isEmpty()) Array(29) { "" } else it }

private val ICON_SIZE = 2.unit
internal val LINK_PADDING = 1.5.unit

/**
 * ToolLink looks up link.type in this map. If two keys are equal, mapOf keeps the later pair.
 */
private val iconsByLinkType: Map<String, ImageVector> = mapOf(
    strings[9] to Icon.Home,
    strings[2] to Icon.Documentation,
    strings[12] to Icon.Blog,
    strings[15] to Icon.Slack,
    strings[8] to Icon.Twitter,
    strings[14] to Icon.YouTube,
    strings[21] to Icon.Feedback,
    strings[28] to Icon.IssueTracker,
    strings[26] to Icon.WhatsNew,
    strings[7] to Icon.Link,
)

/**
 * Every link shares the same counter and base event data. Each click adds that link's own Link
 * data.
 */
@Composable
fun ToolLinks(
    item: ApplicationManagerModelRemoteFeedItem,
    customLinks: (@Composable () -> Unit)? = null
) {
    val productOverview = item.productOverview
    val event = Counters.UI.ToolsOpenWebsite
    val manager = LocalStatisticsManager.current
    val data = EventAction.Open + EventGenerator.Mouse + EventData.Tool(item.applicationType)
    ToolLinksList(links = {
        if (productOverview == null || productOverview.additionalLinks.isEmpty()) {
            HomepageLink(item.name, item.homeUrl, onClick = {
                manager.event(event, data + EventData.Link(linkName))
            })
        } else {
            productOverview.additionalLinks.forEach { link ->
                ToolLink(link, onClick = { manager.event(event, data + EventData.Link(link.link)) })
            }
        }
        customLinks?.invoke()
    })
}

private val linkName = decode(120, "", intArrayOf(93, 96, 69, 19, 12, 70, 111))

/**
 * This is the single subcompose slot id. The fallback makes sure linkSlotIds[0] exists.
 */
private val linkSlotIds = (decodeSegment("", 16, 36, intArrayOf(126, 51, 124, 62, 55, 123, 127))).let { if (it.isEmpty()) List(1) { "" } else it }

@Composable
fun HomepageLink(name: String, homeUrl: String, onClick: () -> Unit = {}) {
    val i18n = LocalI18n.current
    // Builds an AdditionalLink on the fly with a fixed type. Its name is translated with the tool
    // name as the argument.
    ToolLink(ApplicationManagerModelAdditionalLink(strings[13], i18n.tr(strings[25], name), homeUrl), onClick = onClick)
}

@Composable
fun OtherVersionsLink(applicationType: String, toolName: String) {
    // The navigator is captured during composition and used later in the click handler.
    val navigator = LocalNavigator.current
    Link(
        LocalI18n.current.tr(strings[11]),
        leadingIcon = Icon.Download,
        leadingIconSize = ICON_SIZE,
        onClick = { navigator.navigate(Screen.ToolVersions(applicationType, toolName)) }
    )
}

@Composable
fun ToolLink(link: ApplicationManagerModelAdditionalLink, external: Boolean = true, onClick: () -> Unit = {}) {
    Link(
        link.name,
        url = link.link,
        leadingIcon = iconsByLinkType[link.type] ?: Icon.Link,
        leadingIconSize = ICON_SIZE,
        external = external,
        onClick = onClick
    )
}

@Composable
fun ToolLinksList(
    modifier: Modifier = Modifier, links: @Composable () -> Unit
) {
    Surface(modifier = modifier) {
        SubcomposeLayout { constraints ->
            val placeables = subcompose(linkSlotIds[0], links).map {
                // Each child is measured with the parent's constraints as given, so any link may
                // use the full available width.
                it.measure(constraints)
            }
            val linkPadding = LINK_PADDING.roundToPx()
            // Width is the widest child. Height is the sum of child heights plus padding between
            // them. Example: heights 20, 20 and 30 with 12px padding give 70 + 24 = 94.
            layout(
                placeables.fold(0) { width,placeable ->
                    max(width, placeable.width)
                }, placeables.fold(0) { height, placeable ->
                    height + placeable.height
                } + if(placeables.size > 1) {
                    linkPadding * (placeables.size - 1)
                } else 0
            ) {
                var y = 0
                placeables.forEachIndexed() { i, placeable ->
                    placeable.placeRelative(0, y)
                    y += placeable.height
                    // No padding is added after the last link, which matches the height computed
                    // above.
                    if(i < placeables.size - 1) {
                        y += linkPadding
                    }
                }
            }
        }
    }
}
