/*
 * Shows the settings icon at two units square, with a content description built once when the
 * object initialises. If the source has exactly one character, that character is first XORed with
 * 127. Then every character is XORed with 12 and a table value chosen by index modulo 7.
 */
package compose.views

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jewel.getUnit
import jewel.icons.Icon
import jewel.icons.icon.Settings

internal object SettingsIconSample {
    @Composable
    operator fun invoke() {
        Icon(
            Icon.Settings,
            contentDescription,
            modifier = Modifier.size(getUnit(2))
        )
    }

    private val contentDescription = "".prepareChars()
        .decodeString(12)

    private fun String.prepareChars(): CharArray = toCharArray().also {
        if (it.size == 1) {
            it[0] = (it[0].code xor 127).toChar()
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
        // Example: index 0 picks 45, and 45 xor 12 = 33, so that character is XORed with 33.
        val bitmask = when (modulo) {
            0 -> 45
            1 -> 64
            2 -> 86
            3 -> 15
            4 -> 28
            5 -> 65
            else -> 127
        }
        this[index] =
            ((bitmask) xor char.code xor mask).toChar()
    }

}
