/*
 * Supplies MoreIcon with a name decoded a single time at object initialisation and kept in
 * moreIconNameC. The literal goes through toKeyedChars to get a mutable array. decode then
 * rewrites each char with key 119 combined with a position-based mask before interning it.
 */
package components

import androidx.compose.runtime.Composable
import compose.components.MoreIcon

internal object ProjectMenuIcon {
    private val moreIconNameC = decode(119, toKeyedChars(""))

    @Composable
    operator fun invoke() = MoreIcon(moreIconNameC)

    // Flips the first char of a single-char input before decoding.
    private fun toKeyedChars(value: String): CharArray {
        val chars = value.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x13).toChar()
        }
        return chars
    }

    // XORs each char with the key and a repeating 7-entry mask.
    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 101
                1 -> 17
                2 -> 112
                3 -> 106
                4 -> 10
                5 -> 103
                else -> 19
            }
            // With key 119, every char is XORed with 119 xor its slot's value; index 7 wraps back
            // to slot 0, so the slots repeat every seven chars.
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
