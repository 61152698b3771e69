/*
 * Renders one not-yet-installed tool as a list row that can be clicked and shows a tooltip and an
 * install button. It also marks fresh tools as revealed once they scroll into view. AvailableTool
 * reads the navigator, statistics, freshness controller, i18n, viewport size and density from
 * composition locals and passes them into the Tool row's callbacks. The tooltip text keys come
 * from decodedStrings, a table built once from packed character data by xorSeedChars and
 * decodeLookup.
 */
package components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.center
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.Freshness
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalToolFreshnessManager
import com.jetbrains.toolbox.i18n.tra
import compose.components.decorations.SecondaryText
import compose.jewel.TooltipArea
import navigation.LocalNavigator
import navigation.Screen
import unnamed.APP_HORIZONTAL_PADDING


@Composable
fun AvailableTool(model: ApplicationManagerModelRemoteEntryModel) {
    val navigator = LocalNavigator.current
    val statistics = LocalStatisticsManager.current
    val freshnessController = LocalToolFreshnessManager.current
    val i18n = LocalI18n.current
    val viewportSize = LocalViewportSize.current
    val density = LocalDensity.current.density
    val feedItem = model.feedItem
    // A tool counts as fresh only while it has no installed builds and the freshness controller
    // also reports its feed item as fresh.
    val isFresh = model.installedBuilds.isEmpty() && freshnessController.isFresh(feedItem)
    var trackedType = translateVendor(feedItem.vendor)
    Tool(
        name = feedItem.name,
        iconUrl = feedItem.iconUrl ?: "",
        modifier = if (isFresh && freshnessController.canUpgradeFreshness(feedItem, Freshness.Revealed)) {
            // Marks the tool as revealed once its center is scrolled into the visible band
            Modifier.onGloballyPositioned {
                val canvasSize = it.size
                // Lower bound of the band: 700 minus the viewport height minus half the row height
                // in dp. For example, with viewport height 500, a 40 px tall row and density 2,
                // the bound is 700-500-20=180 and the upper bound is 680. A window y of 400 px
                // (200 dp) lies inside the band, and 300 px (150 dp) does not.
                val inversedWindowHeight =
                    700 - viewportSize.height - canvasSize.center.y / density

                val positionOffset = 700 - canvasSize.center.y / density

                // Dividing by density turns the window position into dp, so it can be compared
                // with the bounds above.
                val currentFloatPosInWindow = it.positionInWindow().y / density
                if (currentFloatPosInWindow > inversedWindowHeight && currentFloatPosInWindow < positionOffset) {
                    if (isFresh) {
                        freshnessController.upgradeFreshness(
                            feedItem,
                            Freshness.Revealed
                        )
                    }
                }
            }
        } else {
            // Rows that are not fresh, or whose freshness can no longer be raised to Revealed, get
            // a plain Modifier and no position tracking.
            Modifier
        },
        nameDescriptor = trackedType,
        isNew = isFresh,
        onClick = {
            statistics.event(
                Counters.UI.AvailableTools,
                EventAction.Open + EventGenerator.Mouse + EventData.Tool(feedItem.applicationType)
            )
            navigator.navigate(Screen.AvailableTool(feedItem.applicationType, feedItem.name))
        },
        description = {
            SecondaryText(text = model.feedItem.description)
        },
        action = {
            Row(
                modifier = Modifier.padding(end = APP_HORIZONTAL_PADDING),
                verticalAlignment = Alignment.Top
            ) {
                val applicationManager = localApplicationManagerCurrent()
                // Tooltip showing the available version and build
                TooltipArea(
                    i18n.tra(
                        decodedStrings[3],
                        decodedStrings[6] to model.feedItem.version,
                        decodedStrings[8] to model.feedItem.build
                    )
                ) {
                    // AvailableToolInstallButton's result is invoked at once with no arguments
                    // inside the tooltip content.
                    AvailableToolInstallButton(
                        model,
                        i18n,
                        statistics,
                        applicationManager
                    )()
                }
            }
        }
    )
}

/**
 * Reads LocalApplicationManager from inside the composable action lambda.
 */
@Composable
private fun localApplicationManagerCurrent() = LocalApplicationManager.current

/**
 * Only a one-character string is changed: its character is XORed with 122. Longer strings come
 * back as plain char arrays.
 */
private fun xorSeedChars(s: String): CharArray {
    var chars = s.toCharArray()
    if (chars.size == 1)
        chars[0] = (chars[0].code xor 122).toChar()
    return chars
}

/**
 * Each char is XORed with the seed combined with a key that cycles by index modulo 7. The array is
 * changed in place, then interned as a String.
 */
private fun decodeLookup(seed: Int, chars: CharArray): String {
    chars.forEachIndexed { i, c ->
        val xorChar = when (i % 7) {
            0 -> 38
            1 -> 9
            2 -> 63
            3 -> 89
            4 -> 45
            5 -> 110
            else -> 122
        }
        val encChar = (seed xor xorChar)
        chars[i] = (c.code xor encChar).toChar()
    }
    return String(chars).intern()
}

// Encoded strings stored in two packed segments; each following chunk's length is the char after the previous chunk
private val decodedStrings = run {
    // Has nine slots, and count moves forward by one for each decoded chunk.
    val table = Array(9) { "" }
    var count = 0
    var packed = ""
    var seed = 82
    var chunkSize = 28
    var i = -1
    var lastSegment = false
    while (packed.isNotEmpty()) {
        i++
        table[count++] = decodeLookup(seed, xorSeedChars(packed.substring(i, i + chunkSize)))
        i += chunkSize
        // The char just after a chunk gives the next chunk's length, so decoding continues in the
        // same segment.
        if (i < packed.length) {
            chunkSize = packed[i].code
            continue
        }
        // When the second segment also runs out, the loop ends.
        if (lastSegment) break
        lastSegment = true
        packed = ""
        // Switches to the second segment, which uses its own seed of 6 and a first chunk length of
        // 24.
        seed = 6
        chunkSize = 24
        i = -1
    }

    table
}
