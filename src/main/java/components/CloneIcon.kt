/*
 * Draws a download icon whose text is a translation key built once when the object loads.
 * toKeyedChars may alter a lone character, and decode then XORs each character with the key 29
 * combined with a seven-step mask cycle. The key is translated through the current I18n on every
 * composition.
 */
package components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.i18n.i18n
import jewel.Icon
import jewel.icons.icon.Download
import jewel.unit
import jewel.icons.Icon as IconObject

internal object CloneIcon {
    private val translationKey = decode(29, toKeyedChars(""))

    @Composable
    operator fun invoke() {
        Icon(IconObject.Download, i18n.tr(translationKey), 2.unit, 3.unit)
    }

    // Flips the first char of a single-char input before decoding.
    private fun toKeyedChars(value: String): CharArray {
        val chars = value.toCharArray()
        if (chars.size == 1) {
            // Only input of exactly one character is changed; empty or longer input passes through
            // as it is.
            chars[0] = (chars[0].code xor 0x38).toChar()
        }
        return chars
    }

    // XORs each char with the key and a repeating 7-entry mask.
    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 74
                1 -> 55
                2 -> 97
                3 -> 63
                4 -> 59
                5 -> 66
                else -> 56
            }
            // XOR is its own inverse, so applying the same key and mask twice restores the input.
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
