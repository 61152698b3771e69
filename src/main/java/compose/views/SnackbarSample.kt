/*
 * Renders a DismissableSnackbar for the snackbar data it is given. A private string is also built
 * when the object initialises. If the source has exactly one character, that character is XORed
 * with 92; then each character is XORed with 120 and a table value picked by index modulo 7.
 */
package compose.views

import androidx.compose.material.SnackbarData
import androidx.compose.runtime.Composable
import compose.components.snackbars.DismissableSnackbar

internal object SnackbarSample {
    @Composable
    operator fun invoke(snackbarData: SnackbarData) = DismissableSnackbar(
        snackbarData,
    )


    private val paramName = "".prepareChars()
        .decodeString(120)

    private fun String.prepareChars(): CharArray = toCharArray().also {
        if (it.size == 1) {
            it[0] = (it[0].code xor 92).toChar()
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
        // Example: index 2 picks 77, and 77 xor 120 = 53.
        val bitmask = when (modulo) {
            0 -> 8
            1 -> 36
            2 -> 77
            3 -> 51
            4 -> 9
            5 -> 14
            else -> 92
        }
        this[index] =
            ((bitmask) xor char.code xor mask).toChar()
    }
}
