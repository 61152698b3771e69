/*
 * Holds two dialog test tag strings, decoded once when the object initialises and then served by
 * index.
 */
package compose.components

object DialogTestTags {
    // Tag strings are kept encoded and decoded when the object is initialised.
    private val tags: Array<String> = decodeTable("", '\u000f')

    val secondaryButton: String
        get() = tags[0]

    val primaryButton: String
        get() = tags[1]

    // Splits the packed text into length-prefixed chunks and decodes each one.
    @Suppress("UNCHECKED_CAST")
    private fun decodeTable(packed: String, firstLength: Char): Array<String> {
        val result = arrayOfNulls<String>(2)
        // An empty packed text yields two empty strings without decoding.
        if (packed.isEmpty()) return Array(2) { "" }
        var index = 0
        // Only the first chunk's length is passed in. Each later length is the character just
        // before its chunk, which the increment at the top of the loop skips.
        var length = firstLength.code
        var position = -1
        while (true) {
            position++
            result[index++] = decode(30, prepare(packed.substring(position, position + length)))
            position += length
            if (position >= packed.length) {
                break
            }
            length = packed[position].code
        }
        return result as Array<String>
    }

    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size < 2) {
            // A one-character chunk gets an extra xor with 0x4f before the main decode.
            chars[0] = (chars[0].code xor 0x4f).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            // The masks repeat every seven characters, and each character is xored with key xor
            // mask, so applying the same step again restores the input.
            val mask = when (i % 7) {
                0 -> 23
                1 -> 78
                2 -> 127
                3 -> 96
                4 -> 93
                5 -> 27
                else -> 79
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
