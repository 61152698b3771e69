/*
 * Shows one help text line: the first entry of a companion string table is passed through the I18n
 * translator and rendered in a Compose Text. The table is built once when the companion loads. A
 * blob is read as length-prefixed chunks, and each chunk is unmasked and then decoded into one
 * entry.
 */
package compose.views.settings.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import org.xnap.commons.i18n.I18n

internal class ToolsSectionHelpText(private val i18n: I18n) {

    @Composable
    operator fun invoke() {
        Text(i18n.tr(strings[0]))
    }

    private companion object {
        // Strings are stored encoded in chunks; each chunk is decoded once when the class loads.
        @Suppress("UNCHECKED_CAST")
        val strings: Array<String> = run {
            // Two slots; fill("") below leaves unwritten slots empty, so the unchecked cast never
            // hands out a null entry.
            val decoded = arrayOfNulls<String>(2)
            var index = 0
            val blob = ""
            val length = blob.length
            // Only the first chunk's length is fixed here; each later length is read from the char
            // that follows the previous chunk.
            var chunkLength = '\u00e7'.code
            var offset = -1
            decoded.fill("")
            while (blob.isNotEmpty()) {
                // Skips the length char; offset starts at -1 so the first chunk begins at index 0.
                offset++
                decoded[index++] = decode(93, unmask(blob.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= length) break
                chunkLength = blob[offset].code
            }
            decoded as Array<String>
        }

        private fun unmask(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            if (chars.size == 1) {
                // Single-char chunks get an extra XOR with 9 before the shared decode step.
                chars[0] = (chars[0].code xor 9).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The salt cycles with period 7 over the char position, and each char is XORed
                // with key xor salt.
                val salt = when (i % 7) {
                    0 -> 1
                    1 -> 19
                    2 -> 114
                    3 -> 78
                    4 -> 95
                    5 -> 111
                    else -> 9
                }
                chars[i] = (chars[i].code xor (key xor salt)).toChar()
            }
            return String(chars).intern()
        }
    }
}
