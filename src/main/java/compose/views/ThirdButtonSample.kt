/*
 * Shows a default button in a row with a no-op click, labelled with the first entry of a two-slot
 * table unpacked when the object initialises. The source is read as chunks: the first is 18
 * characters long, and each later one is preceded by a character whose code is its length. Every
 * chunk is pre-masked by decodeXorChars and then decoded with 38.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object ThirdButtonSample {
    @Composable
    operator fun RowScope.invoke() = Button(
        strings[0],
        onClick = NoOpClick,
    )

    // Entries after the first are prefixed by their length
    private val strings = "".run {
        val array = Array(2) { "" }
        var index = 0
        var i = -1
        var step = 18
        while (isNotEmpty()) {
            i++

            decodeString(38, decodeXorChars(substring(i, i + step)))
                .also { array[index++] = it }

            i += step

            if (i >= length) {
                break
            }

            step = this[i].code
        }

        array
    }

    private fun decodeXorChars(string: String): CharArray = string
        .toCharArray()
        .also { chars ->
            if (chars.size == 1) {
                // A one-character chunk is XORed with 6 first.
                chars[0] = (chars[0].code xor 6).toChar()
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
        // Example: index 7 wraps to 0 and picks 86, and 86 xor 38 = 112.
        val xorValue = when (modulo) {
            0 -> 86
            1 -> 103
            2 -> 106
            3 -> 11
            4 -> 118
            5 -> 33
            else -> 6
        }
        this[index] =
            ((xorValue) xor char.code xor mask).toChar()
    }
}
