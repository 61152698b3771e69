/*
 * Renders a single text taken from a string built once when the object initialises. If the source
 * has exactly one character, that character is first XORed with 14. Then each character is XORed
 * with 10 and a table value picked by index modulo 7.
 */
package compose.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal object LeftTabText {
    @Composable
    operator fun invoke() = Text(
        text,
    )


    private val text = "".prepareChars()
        .decodeString(10)

    private fun String.prepareChars(): CharArray = toCharArray().also {
        if (it.size == 1) {
            it[0] = (it[0].code xor 14).toChar()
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
        // Example: index 12 gives 12 % 7 = 5, so that character is XORed with 9 xor 10 = 3.
        val bitmask = when (modulo) {
            0 -> 8
            1 -> 112
            2 -> 46
            3 -> 27
            4 -> 127
            5 -> 9
            else -> 14
        }
        this[index] =
            ((bitmask) xor char.code xor mask).toChar()
    }
}
