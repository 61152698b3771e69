/*
 * Asks ApplicationManager to reorder the given tool keys, passing slot 0 of a string table as the
 * second argument. The companion object builds that table once, when the class loads.
 * decodeStrings reads an encoded source in length-prefixed chunks, passes each through toChars and
 * decode, and stores the results in a two-slot array prefilled with empty strings.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel

internal class ReorderToolsAction(
    private val applicationManager: ApplicationManager,
    private val toolKeys: List<ApplicationIdAndChannel>
) {
    private companion object {
        // Encoded string table, decoded once when the class is loaded
        private val strings: Array<String> = decodeStrings()

        @Suppress("UNCHECKED_CAST")
        private fun decodeStrings(): Array<String> {
            val result = arrayOfNulls<String>(2)
            var count = 0
            val encoded = ""
            val length = encoded.length
            var chunkLength = 5
            // Starts at -1 because each pass increments before reading, so the first chunk begins
            // at index 0.
            var offset = -1
            result.fill("")
            while (encoded.isNotEmpty()) {
                offset++
                result[count++] = decode(53, toChars(encoded.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                // The char after a chunk holds the next chunk's length as its code; the next
                // pass's offset++ steps past it.
                chunkLength = encoded[offset].code
            }
            return result as Array<String>
        }

        private fun toChars(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size == 1) {
                // A one-char chunk is XORed with 0xe before decode also transforms it.
                chars[0] = (chars[0].code xor 0xe).toChar()
            }
            return chars
        }

        // XORs every char with the key and a repeating seven-value mask
        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 122
                    1 -> 85
                    2 -> 62
                    3 -> 93
                    4 -> 123
                    5 -> 112
                    else -> 14
                }
                // The effective key changes with position, for example 53 xor 122 = 79 at index 0.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

    suspend fun invoke() {
        applicationManager.reorderTools(toolKeys, strings[0])
    }
}
