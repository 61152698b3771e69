/*
 * Measures a horizontally scrolling row of tabs with optional badges, then hands placement to
 * TabSwitchTabRowLayout. The class has the measure-policy function type of a subcompose layout.
 * invoke composes the tabs content once and sorts its children into tabs and badges by layout id.
 * It then measures each child and sums a total width that is not clamped to the incoming
 * constraints. The selected index, indicator and scroll data are only passed through to the
 * placement block.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import kotlin.jvm.internal.Ref

internal class TabSwitchScrollableTabRowContent(
    private val edgePadding: Dp,
    private val tabDelimiter: Dp,
    private val tabs: @Composable () -> Unit,
    private val scrollableTabData: TabSwitchScrollableTabData,
    private val selectedTabIndex: Int,
    private val indicator: @Composable (tabPositions: List<TabSwitchTabPosition>) -> Unit,
) : Function2<SubcomposeMeasureScope, Constraints, MeasureResult> {
    override fun invoke(scope: SubcomposeMeasureScope, constraints: Constraints): MeasureResult {
        // Dp values are rounded to whole pixels with the scope's density before any arithmetic, so
        // every later sum stays in integer pixels.
        val edgePaddingPx = scope.run { edgePadding.roundToPx() }
        val tabDelimiterPx = scope.run { tabDelimiter.roundToPx() }
        // Only the minimum width is dropped, so each child keeps its own width instead of being
        // stretched to the row's minimum, while the incoming maximums still bound it.
        val childConstraints = constraints.copy(minWidth = 0)

        val tabPlaceables = mutableListOf<Placeable?>()
        // Keys are tab indices, not child indices, so a badge is looked up by the tab it follows.
        val paddingPlaceables = mutableMapOf<Int, Placeable>()
        // The tabs lambda serves as both slot id and content, so the same slot is reused across
        // measure passes.
        scope.subcompose(tabs, tabs).forEachIndexed { index, measurable ->
            if (measurable.layoutId == BADGE_LAYOUT_ID) {
                // Subtracting the badges already seen turns the child index into the preceding
                // tab's index. For children tab, badge, tab, tab, badge, the badges get keys
                // 1-1-0=0 and 4-1-1=2.
                paddingPlaceables[index - 1 - paddingPlaceables.size] =
                    measurable.measure(childConstraints)
                return@forEachIndexed
            }
            tabPlaceables += measurable.measure(childConstraints)
        }

        // The width below starts from both edge paddings plus one delimiter per tab, then adds
        // each tab and its badge. For example, edge 16, delimiter 8, and tabs 100 and 80 with a
        // badge 20 wide on the first give 32+16+100+20+80=248.
        val tabs = tabPlaceables.filterNotNull()
        // Tabs are placed side by side with delimiter
        val layoutWidth = tabs.foldIndexed(edgePaddingPx * 2 + tabDelimiterPx * tabs.size) { index, accWidth, placeable ->
            accWidth + placeable.width + (paddingPlaceables[index]?.width ?: 0)
        }
        // Height is the tallest tab only, so badge heights do not count, and a row with no tabs is
        // 0 high.
        val layoutHeight = tabs.maxByOrNull { it.height }?.height ?: 0

        // The measured width and height are wrapped in IntRef holders for the placement block,
        // which also receives the tabs, the badge map, the pixel paddings and the selection state.
        return scope.layout(
            layoutWidth, layoutHeight,
            placementBlock = TabSwitchTabRowLayout(
                padding = edgePaddingPx,
                tabPlaceables = tabs,
                measureScope = scope,
                scrollableTabData = scrollableTabData,
                selectedTabIndex = selectedTabIndex,
                delimiter = tabDelimiterPx,
                badgePlaceables = paddingPlaceables,
                indicator = indicator,
                layoutWidth = Ref.IntRef().apply { element = layoutWidth },
                layoutHeight = Ref.IntRef().apply { element = layoutHeight },
            ),
        )
    }

    private companion object {
        // String table, decoded once when the class is loaded
        private val strings: Array<String?> = decodeStrings()

        private fun decodeStrings(): Array<String?> {
            val decoded = arrayOfNulls<String>(3)
            var count = 0
            val encoded = ""
            val length = encoded.length
            if (length == 0) return decoded.apply { fill("") }
            var chunkLength = 5
            var offset = -1
            // Each chunk is preceded by a char holding the length of the next chunk
            while (true) {
                offset++
                decoded[count++] = xorDecode(61, toChars(encoded.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                chunkLength = encoded[offset].code
            }
            return decoded
        }

        private fun toChars(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 7).toChar()
            }
            return chars
        }

        private fun xorDecode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 22
                    1 -> 112
                    2 -> 43
                    3 -> 3
                    4 -> 95
                    5 -> 71
                    else -> 7
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
