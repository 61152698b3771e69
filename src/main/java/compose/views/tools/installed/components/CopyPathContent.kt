/*
 * Renders a button that copies the tool's full path to the clipboard, with a localized content
 * description. The private Labels object fills a string table in its initializer by cutting an
 * encoded string into length-prefixed chunks, each passed through stringToChars and then
 * decodeString. The invoke composable reads entry 0 through copyToClipboard and passes it to
 * i18n.tr.
 */
package compose.views.tools.installed.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import components.CopyToClipboardButton
import org.xnap.commons.i18n.I18n

internal class CopyPathContent(
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val i18n: I18n
) {
    // Encoded string table, decoded once on first use.
    private object Labels {
        private val strings: Array<String>
        val copyToClipboard: String
            get() = strings[0]

        /**
         * Only a one-character chunk gets an extra XOR with 'U'.code; longer chunks come back
         * unchanged.
         */
        private fun stringToChars(string: String): CharArray {
            val charArray = string.toCharArray()
            if (charArray.size == 1) {
                val index = 0
                val s = 'U'.code
                val t = charArray[index]
                charArray[index] = (t.code xor s).toChar()
            }
            return charArray
        }

        /**
         * Each character is XORed with the key and with one of seven constants picked by position,
         * so the pattern repeats every seven characters: at i = 8, 8 % 7 = 1 selects 95. intern
         * makes equal results share one instance.
         */
        private fun decodeString(key: Int, charArray: CharArray): String {
            val mask = charArray.size
            var i = 0
            while (i < mask) {
                val index = i % 7
                val k = key xor charArray[i].code xor when (index) {
                    0 -> 52
                    1 -> 95
                    2 -> 38
                    3 -> 32
                    4 -> 80
                    5 -> 68
                    else -> 85
                }
                charArray[i] = k.toChar()
                i++
            }
            return String(charArray).intern()
        }

        init {
            val strings = arrayOfNulls<String>(2)
            var i = 0
            val encoded = ""
            val length = encoded.length
            // Each chunk's length is stored in the character that precedes it.
            var charIndex = '\u0016'
            // Starting at -1 lets the first j++ land on 0, so the first chunk's length comes from
            // the initial charIndex of 22 rather than from the string. Chunk 0..21 leaves j at 22,
            // encoded[22] is the next length, and the next chunk starts at 23.
            var j = -1
            strings.fill("")
            while (encoded.isNotEmpty()) {
                j++
                val charArray = stringToChars(encoded.substring(j, j + charIndex.code))
                strings[i++] = decodeString(115, charArray)
                j += charIndex.code
                if (j >= length) {
                    break
                }
                charIndex = encoded[j]
            }
            this.strings = strings as Array<String>
        }
    }

    @Composable
    operator fun invoke() {
        CopyToClipboardButton(textToCopy = tool.fullPath, contentDescription = i18n.tr(Labels.copyToClipboard))
    }
}
