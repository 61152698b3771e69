package compose.views.tools.installed.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import compose.components.LinkButton
import compose.components.form.DescriptionEntry
import org.xnap.commons.i18n.I18n

/**
 * Wraps a link in a description entry that opens the tool's full path through the OS integration
 * manager when clicked.
 */
internal class DescriptionContent(
    private val i18n: I18n,
    private val osIntegration: OSIntegrationManager,
    private val tool: ApplicationManagerModelLocalEntryModel
) {
    // Encoded string table, decoded once on first use.
    private object Labels {
        private val strings: Array<String>
        val viewIdeDirectory: String
            get() = strings[2]

        /**
         * XOR is its own inverse, so only single-character chunks differ from their input here, by
         * 'Y'.code.
         */
        private fun stringToChars(string: String): CharArray {
            val charArray = string.toCharArray()
            if (charArray.size == 1) {
                val index = 0
                val s = 'Y'.code
                val t = charArray[index]
                charArray[index] = (t.code xor s).toChar()
            }
            return charArray
        }

        /**
         * The constant depends only on i % 7, so characters 0 and 7 use the same value, 108,
         * together with key 50. The caller passes 50 for every chunk in this table.
         */
        private fun decodeString(key: Int, charArray: CharArray): String {
            val mask = charArray.size
            var i = 0
            while (i < mask) {
                val index = i % 7
                val k = key xor charArray[i].code xor when (index) {
                    0 -> 108
                    1 -> 122
                    2 -> 23
                    3 -> 81
                    4 -> 71
                    5 -> 44
                    else -> 89
                }
                charArray[i] = k.toChar()
                i++
            }
            return String(charArray).intern()
        }

        /**
         * The table has three slots, but only slot 2 is read by viewIdeDirectory; slots 0 and 1
         * are never read here.
         */
        init {
            val strings = arrayOfNulls<String>(3)
            var i = 0
            val encoded = ""
            val length = encoded.length
            // Each chunk's length is stored in the character that precedes it.
            var charIndex = '\u0010'
            var j = -1
            // Pre-filling with "" means any slot the loop does not reach reads as "" instead of
            // null when viewed through the Array<String> cast.
            strings.fill("")
            while (encoded.isNotEmpty()) {
                j++
                val charArray = stringToChars(encoded.substring(j, j + charIndex.code))
                strings[i++] = decodeString(50, charArray)
                j += charIndex.code
                // The loop stops once j reaches or passes the string's end, so the final chunk
                // needs no trailing length character after it.
                if (j >= length) {
                    break
                }
                charIndex = encoded[j]
            }
            this.strings = strings as Array<String>
        }
    }

    @Composable
    operator fun ColumnScope.invoke() {
        DescriptionEntry {
            // The label goes through i18n.tr, so the decoded table entry is used as a lookup key
            // and the translation, when one exists, is what is shown.
            LinkButton(i18n.tr(Labels.viewIdeDirectory), {
                osIntegration.openPath(tool.fullPath)
            })
        }
    }
}
