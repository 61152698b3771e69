/*
 * Shows one input field in a row, whose value, label and placeholder come from a string table
 * unpacked when the object initialises; typed text goes to InputChangeHandler, which discards it.
 * The source is read as chunks: the first is 14 characters long, and each later one is preceded by
 * a character whose code gives its length. Every chunk is unmasked with key 20, interned and
 * stored in the next slot.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Input

internal object InputSample {
    @Composable
    operator fun RowScope.invoke() = Input(
        strings[2],
        onChange = InputChangeHandler,
        label = strings[0],
        placeholder = strings[0],
    )

    // Entries after the first are prefixed by their length
    private val strings = "".run {
        val chars = Array<String>(3) { "" }
        var index = 0
        var i = -1
        var step = 14
        while (isNotEmpty()) {
            i++

            val string = substring(i, i + step).prepareChars()
                .decodeString(20)
            chars[index++] = string

            i += step

            if (i >= length) {
                break
            }

            // Example: the first chunk covers indices 0 to 13, so i then sits on index 14, whose
            // code becomes step, and the next pass's i++ skips that length character.
            step = this[i].code
        }

        chars
    }

    private fun String.prepareChars(): CharArray = toCharArray().also {
        if (2 > it.size) {
            it[0] = (it[0].code xor 54).toChar()
        }
    }

    private fun CharArray.decodeString(mask: Int): String = apply {
        for (i in indices) {
            decodeStringUnit(mask, i)
        }
    }.let {
        String(it).intern()
    }

    private fun CharArray.decodeStringUnit(mask: Int, index: Int) {
        val modulo = index % 7
        val char = this[index]
        val bitmask = when (modulo) {
            0 -> 86
            1 -> 58
            2 -> 102
            3 -> 39
            4 -> 26
            5 -> 72
            else -> 54
        }
        this[index] =
            ((bitmask) xor char.code xor mask).toChar()
    }
}
