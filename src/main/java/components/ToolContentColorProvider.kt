/*
 * Shows one translated text in the theme's onError colour, by providing that colour as
 * LocalContentColor, which Text uses as its default. The companion decodes a small string table
 * once, on first use, and invoke displays entry 1 through i18n.
 */
package components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

import org.xnap.commons.i18n.I18n

internal class ToolContentColorProvider(private val i18n: I18n) {
    @Composable
    operator fun invoke(scope: RowScope) = CompositionLocalProvider(
        LocalContentColor provides MaterialTheme.colors.onError,
    ) {
        Text(i18n.tr(strings[1]))
    }

    private companion object {
        private val strings = decryptStrings("")

        // The blob holds entries that are each preceded by their length; the first entry's length is fixed
        private fun decryptStrings(blob: String): Array<String> {
            // There are two slots, and more entries would throw. The fill keeps unread slots
            // non-null for the unchecked cast.
            val result = arrayOfNulls<String>(2)
            var count = 0
            var entryLength = 0x15
            var index = -1
            result.fill("")
            while (blob.isNotEmpty()) {
                index++
                result[count++] = decrypt(77, toChars(blob.substring(index, index + entryLength)))
                index += entryLength
                // There is only one blob here, so reaching its end stops the loop rather than
                // switching to another. Otherwise the char at index gives the next entry's length.
                if (index >= blob.length) {
                    break
                }
                entryLength = blob[index].code
            }
            @Suppress("UNCHECKED_CAST")
            return result as Array<String>
        }

        private fun toChars(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 4).toChar()
            }
            return chars
        }

        private fun decrypt(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 1
                    1 -> 23
                    2 -> 80
                    3 -> 64
                    4 -> 101
                    5 -> 26
                    else -> 4
                }
                // With key 77, position 0 uses 77 xor 1 = 76.
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
