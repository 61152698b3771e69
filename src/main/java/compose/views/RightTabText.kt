/*
 * Top-level composable that renders one text, built once from a source in two steps. If the source
 * has exactly one character, that character is XORed with 51. Then each character is XORed with 53
 * and a table value chosen by index modulo 7.
 */
package compose.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RightTabText() = Text(
    text,
)

private val text = "".prepareChars()
    .decodeString(53)

private fun String.prepareChars(): CharArray = toCharArray().also {
    if (it.size == 1) {
        it[0] = (it[0].code xor 51).toChar()
    }
}

private fun CharArray.decodeString(mask: Int): String = apply {
    for (i in indices) {
        decodeStringUnit(mask, i)
    }
}.run {
    String(this).intern()
}

private fun CharArray.decodeStringUnit(mask: Int, index: Int) {
    val modulo = index % 7
    val char = this[index]
    // Example: index 6 selects 51, and 51 xor 53 = 6.
    val value = when (modulo) {
        0 -> 90
        1 -> 120
        2 -> 34
        3 -> 54
        4 -> 43
        5 -> 70
        else -> 51
    }
    this[index] =
        ((value xor char.code xor mask).toChar())
}
