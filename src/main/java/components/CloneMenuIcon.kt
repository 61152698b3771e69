/*
 * Shows the clone icon in a tooltip area whose tip is the first translation key unpacked when the
 * object loads. Every chunk of the packed text passes through toKeyedChars and decode, which use
 * their own key 72 and mask cycle.
 */
package components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.i18n.i18n
import compose.jewel.TooltipArea

internal object CloneMenuIcon {
    private val translationKeys: Array<String?> = unpackKeys()

    @Composable
    operator fun invoke() {
        TooltipArea(
            i18n.tr(translationKeys[0]),
            ComposableSingletonsProjectsList.cloneIcon,
        )
    }

    // Splits the packed literal into length-prefixed chunks and decodes each one.
    private fun unpackKeys(): Array<String?> {
        // Holds room for two keys.
        val keys = arrayOfNulls<String>(2)
        var count = 0
        val packed = ""
        val length = packed.length
        // The first chunk has a fixed length of five, and each later length is the code of the
        // character that follows the previous chunk.
        var chunkLength = 5
        var offset = -1
        // Filled with empty strings, so slots the loop never reaches read as empty instead of
        // null.
        keys.fill("")
        while (packed.isNotEmpty()) {
            // Steps past the length character before each chunk. Because offset starts at -1, the
            // first chunk covers indices 0 until 5, the character at 5 gives the next length n,
            // and the next chunk covers 6 until 6 + n.
            offset++
            keys[count++] = decode(72, toKeyedChars(packed.substring(offset, offset + chunkLength)))
            offset += chunkLength
            // Stops once the offset reaches the end of the packed text, so no length character is
            // read past it.
            if (offset >= length) {
                break
            }
            chunkLength = packed[offset].code
        }
        return keys
    }

    // Flips the first char of a single-char input before decoding.
    private fun toKeyedChars(value: String): CharArray {
        val chars = value.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 1).toChar()
        }
        return chars
    }

    // XORs each char with the key and a repeating 7-entry mask.
    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 33
                1 -> 102
                2 -> 121
                3 -> 41
                4 -> 48
                5 -> 42
                else -> 1
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
