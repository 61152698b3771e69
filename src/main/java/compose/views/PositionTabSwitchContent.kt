/*
 * Draws a two-tab switch inside a row and remembers which position is selected across
 * recompositions. The tab titles come from a label array that the object builds once, when it is
 * initialized. It builds that array by splitting packed segments into entries and applying a
 * per-segment key and a repeating mask to each character. When the user picks a tab, the callback
 * writes that position into the remembered state, and the next recomposition shows it as selected.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import compose.components.POSITIONS
import compose.components.TabSwitch
import compose.components.TabSwitchItem
import jewel.getUnit

internal object PositionTabSwitchContent {
    // String table, unpacked when the object is initialized
    private val labels: Array<String> = unpackStrings()

    @Composable
    operator fun RowScope.invoke() {
        // Starts on the left position, and remember keeps the choice across recompositions.
        var position by remember { mutableStateOf(POSITIONS.LEFT) }

        TabSwitch(
            TabSwitchItem(
                title = labels[2],
                enabled = false,
                scrollable = false,
                content = ComposableSingletonsKitchenSink.leftTabContent
            ),
            TabSwitchItem(
                title = labels[4],
                enabled = false,
                scrollable = false,
                content = ComposableSingletonsKitchenSink.rightTabContent
            ),
            { newPosition, _ ->
                position = newPosition
            },
            selected = position,
            tabDelimiter = 0.getUnit()
        )
    }

    /**
     * Builds a five-slot array from segments in which every entry after the first is preceded by
     * one character that gives its length.
     */
    private fun unpackStrings(): Array<String> {
        val strings = arrayOfNulls<String>(5)
        var count = 0
        // Each segment: packed entries, length of its first entry, XOR key
        for ((packed, firstLength, key) in listOf(Triple("", 33, 55), Triple("", 11, 37))) {
            var length = firstLength
            var index = -1
            strings.fill("")
            while (packed.isNotEmpty()) {
                index++
                strings[count++] = decode(key, toChars(packed.substring(index, index + length)))
                index += length
                if (index >= packed.length) break
                // The character after an entry holds the length of the next one
                length = packed[index].code
            }
        }
        // arrayOfNulls gives Array<String?>, so the cast depends on the fill having made every
        // slot non-null.
        @Suppress("UNCHECKED_CAST")
        return strings as Array<String>
    }

    /**
     * Only one-character entries get an extra xor with 0x6d; longer entries pass through
     * unchanged.
     */
    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x6d).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            // The mask repeats every seven characters, so character 8 uses 8 % 7 = 1 and is xored
            // with key xor 66.
            val mask = when (i % 7) {
                0 -> 125
                1 -> 66
                2 -> 2
                3 -> 91
                4 -> 94
                5 -> 3
                else -> 109
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        // Interning returns the shared canonical instance for equal strings.
        return String(chars).intern()
    }
}
