/*
 * Shows the shared more icon under a name built once when the object loads. It uses its own key 4
 * and its own single-character flip in toKeyedChars, then decode's seven-entry mask cycle, and
 * interns the decoded string.
 */
package components

import androidx.compose.runtime.Composable
import compose.components.MoreIcon

internal object ManuallyInstalledToolMenuIcon {
    private val moreIconNameB = decode(4, toKeyedChars(""))

    @Composable
    operator fun invoke() = MoreIcon(moreIconNameB)

    // Flips the first char of a single-char input before decoding.
    private fun toKeyedChars(value: String): CharArray {
        val chars = value.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x53).toChar()
        }
        return chars
    }

    // XORs each char with the key and a repeating 7-entry mask.
    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 53
                1 -> 32
                2 -> 30
                3 -> 94
                4 -> 87
                5 -> 120
                else -> 83
            }
            // Each character is XORed with key xor mask; the mask repeats every seven characters,
            // so the characters at indices 0 and 7 use the same mask.
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
