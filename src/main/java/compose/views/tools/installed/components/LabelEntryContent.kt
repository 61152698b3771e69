package compose.views.tools.installed.components

import androidx.compose.runtime.Composable
import compose.components.form.LabelEntry
import jewel.Label
import org.xnap.commons.i18n.I18n

/**
 * Shows a form label whose text is a localized string taken from slot 2 of a lazily built
 * three-entry table.
 */
internal class LabelEntryContent(
    private val i18n: I18n
) {
    // Encoded string table, decoded once on first use.
    private object Labels {
        private val strings: Array<String>
        val selectPath: String
            get() = strings[2]

        /**
         * A one-character chunk is XORed with 'h'.code; chunks of any other length come back
         * unchanged.
         */
        private fun stringToChars(string: String): CharArray {
            val charArray = string.toCharArray()
            if (charArray.size == 1) {
                val index = 0
                val s = 'h'.code
                val t = charArray[index]
                charArray[index] = (t.code xor s).toChar()
            }
            return charArray
        }

        /**
         * Characters cycle through seven constants by index modulo 7. For example, index 13 gives
         * 13 % 7 = 6, which takes the else branch, 104. That value is XORed with the character and
         * key 52.
         */
        private fun decodeString(key: Int, charArray: CharArray): String {
            val mask = charArray.size
            var i = 0
            while (i < mask) {
                val index = i % 7
                val k = key xor charArray[i].code xor when (index) {
                    0 -> 119
                    1 -> 69
                    2 -> 106
                    3 -> 44
                    4 -> 124
                    5 -> 22
                    else -> 104
                }
                charArray[i] = k.toChar()
                i++
            }
            return String(charArray).intern()
        }

        init {
            val strings = arrayOfNulls<String>(3)
            var i = 0
            val encoded = ""
            val length = encoded.length
            // Each chunk's length is stored in the character that precedes it.
            var charIndex = '\u0010'
            // j holds the position of the current length character. Starting at -1 makes the first
            // chunk begin at 0 and use the preset length of 16.
            var j = -1
            strings.fill("")
            while (encoded.isNotEmpty()) {
                j++
                val charArray = stringToChars(encoded.substring(j, j + charIndex.code))
                strings[i++] = decodeString(52, charArray)
                j += charIndex.code
                if (j >= length) {
                    break
                }
                // The character at j becomes the length of the next chunk, which starts at j + 1
                // after the loop's increment.
                charIndex = encoded[j]
            }
            this.strings = strings as Array<String>
        }
    }

    @Composable
    operator fun invoke() {
        LabelEntry {
            // Label shows the i18n.tr result for selectPath, which uses the decoded entry as its
            // translation key.
            Label(text = i18n.tr(Labels.selectPath))
        }
    }
}
