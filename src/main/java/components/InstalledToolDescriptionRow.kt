/*
 * Lays out a translated semibold heading above a description text, in a column placed in a row.
 * The companion builds its string table once, on first use, by walking two length-prefixed blobs
 * and XOR-decoding each entry. invoke then shows entry 7 of that table through i18n, followed by
 * the current description.
 */
package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import jewel.unit

import kotlin.jvm.internal.Ref

import org.xnap.commons.i18n.I18n

/**
 * descriptionText is a Ref holder, so its element is read at each composition; writing to it does
 * not by itself trigger recomposition, since Ref is not Compose state.
 */
internal class InstalledToolDescriptionRow(
    private val i18n: I18n,
    private val descriptionText: Ref.ObjectRef<String>,
) {
    @Composable
    operator fun invoke(scope: RowScope) = Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = i18n.tr(strings[7]),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.subtitle1,
        )
        Spacer(modifier = Modifier.height(0.5.unit))
        Text(descriptionText.element)
    }

    private companion object {
        private val strings = decryptStrings("", "")

        // Both blobs hold entries that are each preceded by their length; the first entry's length is fixed
        private fun decryptStrings(firstBlob: String, secondBlob: String): Array<String> {
            // There are eight slots, and input with more entries would throw
            // ArrayIndexOutOfBoundsException. The fill keeps unused slots non-null for the cast at
            // the end.
            val result = arrayOfNulls<String>(8)
            var count = 0
            var blob = firstBlob
            var key = 20
            var entryLength = 0x1c
            var index = -1
            var onSecondBlob = false
            result.fill("")
            // Between entries, index sits on a length character. For example, the first entry
            // spans 0..27, index becomes 28, the char there gives the next length, and the next
            // pass reads from 29. When the first blob runs out, decoding moves to the second with
            // key 52. Running out of the second ends the loop.
            while (blob.isNotEmpty()) {
                index++
                result[count++] = decrypt(key, toChars(blob.substring(index, index + entryLength)))
                index += entryLength
                if (index < blob.length) {
                    entryLength = blob[index].code
                    continue
                }
                if (onSecondBlob) break
                blob = secondBlob
                key = 52
                entryLength = 0x1b
                index = -1
                onSecondBlob = true
            }
            @Suppress("UNCHECKED_CAST")
            return result as Array<String>
        }

        private fun toChars(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x63).toChar()
            }
            return chars
        }

        private fun decrypt(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // With key 20, position 0 is XORed with 20 xor 12 = 24, and the mask pattern
                // repeats every seven characters.
                val mask = when (i % 7) {
                    0 -> 12
                    1 -> 79
                    2 -> 16
                    3 -> 24
                    4 -> 42
                    5 -> 97
                    else -> 99
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
