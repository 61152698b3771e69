/*
 * Renders a disabled Input showing the first decoded string, with the second used as both label
 * and placeholder. DisabledInputChangeHandler discards any edits. The three-slot table is built
 * once when the object initialises. A packed literal is cut into segments, the first 14 chars
 * long, and each goes through decodeXorChars and decodeString with mask 66 before landing in the
 * next slot.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Input

internal object DisabledInputSample {
    @Composable
    operator fun RowScope.invoke() = Input(
        strings[0],
        onChange = DisabledInputChangeHandler,
        enabled = false,
        label = strings[1],
        placeholder = strings[1],
    )

    // Entries after the first are prefixed by their length
    private val strings = "".run {
        val array = Array(3) { "" }
        var index = 0
        var i = -1
        // i starts at -1 so the first pre-increment cuts from index 0; on later passes the same
        // step moves past the length char.
        var step = 14
        while (isNotEmpty()) {
            i++

            decodeString(66, decodeXorChars(substring(i, i + step)))
                .also { array[index++] = it }

            i += step

            if (i >= length) {
                break
            }

            // Example: a length char with code 27 makes the next segment 27 chars long.
            step = this[i].code
        }

        array
    }

    private fun decodeXorChars(string: String): CharArray = string
        .toCharArray()
        .also { chars ->
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 60).toChar()
            }
        }

    private fun decodeString(mask: Int, chars: CharArray): String = chars
        .apply {
            for (i in indices) {
                decodeStringUnit(mask, i)
            }
        }
        .let { String(it).intern() }

    private fun CharArray.decodeStringUnit(mask: Int, index: Int) {
        val modulo = index % 7
        val char = this[index]
        val xorValue = when (modulo) {
            0 -> 107
            1 -> 77
            2 -> 36
            3 -> 82
            4 -> 105
            5 -> 57
            else -> 60
        }
        this[index] =
            ((xorValue) xor char.code xor mask).toChar()
    }

}
