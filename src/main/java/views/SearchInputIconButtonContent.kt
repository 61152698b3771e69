/*
 * Renders a clear-search icon button whose label comes from a string table the companion object
 * builds once at class load. Calling an instance as a composable passes the Clear icon, two unit
 * sizes, that label, the tint and a remembered ClearSearchAction wrapping onValueChange to
 * IconButton.
 */
package views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.TextFieldValue
import jewel.IconButton
import jewel.icons.Icon
import jewel.icons.icon.Clear
import jewel.unit

internal class SearchInputIconButtonContent(
    private val onValueChange: (TextFieldValue) -> Unit,
    private val dirty: Int,
    private val indicatorColor: Color,
) {

    @Composable
    operator fun invoke(){
        IconButton(
            Icon.Clear,
            1.5.unit,
            2.unit,
            strings[1],
            remember(onValueChange) { ClearSearchAction(onValueChange) },
            tint = indicatorColor
        )
    }

    companion object {
        private val strings: Array<String>

        // Unpacks the length-prefixed, XOR-masked string table.
        init {
            val result = arrayOfNulls<String>(2)
            var index = 0
            val data = ""
            val length = data.length
            if (length == 0) result.fill("")
            // The first chunk length comes from a fixed character's code; each later length is
            // read from the character at the current offset.
            var chunkLength = '%'.code
            var offset = -1
            while (length > 0) {
                // Steps past the length character before reading its chunk.
                offset++
                result[index++] = decrypt(84, unmask(data.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                chunkLength = data[offset].code
            }
            @Suppress("UNCHECKED_CAST")
            strings = result as Array<String>
        }

        private fun unmask(s: String): CharArray {
            val chars = s.toCharArray()
            // Only single-character chunks get this extra XOR; longer ones pass through unchanged.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x76).toChar()
            }
            return chars
        }

        private fun decrypt(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The mask cycles every seven characters; for index 8, 8 % 7 = 1 gives mask 82,
                // and the key 84 xor 82 = 6.
                val mask = when (i % 7) {
                    0 -> 31
                    1 -> 82
                    2 -> 84
                    3 -> 82
                    4 -> 105
                    5 -> 6
                    else -> 118
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
