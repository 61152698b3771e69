/*
 * Places a row of tab placeables left to right, recording each tab's offset and width as it goes.
 * Then it subcomposes the indicator with the finished list of positions and places it over the
 * whole layout. Last, it passes those positions to the scrollable tab data. The layout's width and
 * height are read from shared references when placement runs, so the measure pass must fill them
 * in first.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints
import kotlin.jvm.internal.Ref

class TabSwitchTabRowLayout(
    private val padding: Int,
    private val tabPlaceables: List<Placeable>,
    private val measureScope: SubcomposeMeasureScope,
    private val scrollableTabData: TabSwitchScrollableTabData,
    private val selectedTabIndex: Int,
    private val delimiter: Int,
    private val badgePlaceables: Map<Int, Placeable>,
    private val indicator: @Composable (List<TabSwitchTabPosition>) -> Unit,
    private val layoutWidth: Ref.IntRef,
    private val layoutHeight: Ref.IntRef
) : (Placeable.PlacementScope) -> Unit {

    override fun invoke(scope: Placeable.PlacementScope) = with(scope) {
        val tabPositions = mutableListOf<TabSwitchTabPosition>()
        // The first tab starts after the leading padding, which is also passed on as the edge
        // offset.
        var left = padding
        tabPlaceables.forEachIndexed { index, placeable ->
            placeable.placeRelative(left, 0)

            tabPositions += with(measureScope) { TabSwitchTabPosition(left.toDp(), placeable.width.toDp()) }

            // The next tab starts after this tab's width, the gap, and any badge width. Example:
            // with padding 16, width 100, gap 8 and a 20-wide badge at index 0, the second tab
            // starts at 144.
            left += placeable.width + delimiter
            if (badgePlaceables.containsKey(index)) {
                left += badgePlaceables[index]?.width ?: 0
            }
        }

        // The indicator lambda is the slot key, and it gets the complete position list only after
        // every tab has been placed.
        measureScope.subcompose(indicator) {
            indicator(tabPositions)
        }.forEach {
            // Each indicator placeable is measured to exactly the layout size, so it fills the
            // row.
            it.measure(Constraints.fixed(layoutWidth.element, layoutHeight.element)).placeRelative(0, 0)
        }

        scrollableTabData.onLaidOut(
            density = measureScope,
            edgeOffset = padding,
            tabPositions = tabPositions,
            selectedTab = selectedTabIndex,
        )
    }

    private companion object {
        // Slot keys, stored encoded and decoded when the class loads
        val SLOT_KEYS: Array<String?> = run {
            val keys = arrayOfNulls<String>(2)
            var count = 0
            val packed = ""
            val length = "".length
            if (length == 0) return@run keys.apply { fill("") }
            var chunk = '\t'
            var start = -1
            while (true) {
                start++
                keys[count++] = decode(28, flipSingle(packed.substring(start, start + chunk.code)))
                start += chunk.code
                if (start >= length) break
                chunk = packed[start]
            }
            keys
        }

        private fun flipSingle(text: String): CharArray {
            val chars = text.toCharArray()
            // Only single-character chunks get this extra flip.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x36).toChar()
            }
            return chars
        }

        private fun decode(seed: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The mask repeats every seven characters, and each entry is combined with the
                // seed.
                val key = when (i % 7) {
                    0 -> 58
                    1 -> 53
                    2 -> 68
                    3 -> 115
                    4 -> 42
                    5 -> 111
                    else -> 54
                }
                chars[i] = (chars[i].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }
}
