/*
 * Shows the shared more icon, naming it with a string built once when the object loads.
 * toKeyedChars alters the character only for one-character input. decode then XORs every character
 * with the key 62 combined with a seven-entry mask cycle, and interns the result.
 */
package components

import androidx.compose.runtime.Composable
import compose.components.MoreIcon

internal object InstalledToolMenuIcon {
    private val moreIconNameA = decode(62, toKeyedChars(""))

    @Composable
    operator fun invoke() = MoreIcon(moreIconNameA)

    // Flips the first char of a single-char input before decoding.
    private fun toKeyedChars(value: String): CharArray {
        val chars = value.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x19).toChar()
        }
        return chars
    }

    // XORs each char with the key and a repeating 7-entry mask.
    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 119
                1 -> 7
                2 -> 41
                3 -> 74
                4 -> 79
                5 -> 6
                else -> 25
            }
            // Each character is XORed with key xor mask, so a second pass with the same key and
            // mask restores the input.
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
