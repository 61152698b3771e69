/*
 * Renders MoreIcon with a name worked out once, when the object is first initialised, and cached
 * in moreIconNameD. toKeyedChars turns the encoded literal into a mutable char array. decode then
 * rewrites every char in place and interns the result, so every render reuses the same string.
 */
package components

import androidx.compose.runtime.Composable
import compose.components.MoreIcon

internal object OnlineToolMenuIcon {
    private val moreIconNameD = decode(32, toKeyedChars(""))

    @Composable
    operator fun invoke() = MoreIcon(moreIconNameD)

    // Flips the first char of a single-char input before decoding.
    private fun toKeyedChars(value: String): CharArray {
        val chars = value.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x2c).toChar()
        }
        return chars
    }

    // XORs each char with the key and a repeating 7-entry mask.
    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 11
                1 -> 13
                2 -> 73
                3 -> 126
                4 -> 44
                5 -> 2
                else -> 44
            }
            // Index 9 uses the slot for 9 % 7 = 2. Since XOR undoes itself, running the same key
            // and masks over the output would restore the input.
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
