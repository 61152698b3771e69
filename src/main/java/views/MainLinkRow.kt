/*
 * Draws a one-line Compose row: localized text, a space, then a clickable link that triggers the
 * enterprise login callback. The localization keys come from a string table built once in the
 * companion object. decodeStrings fills nine slots, and decodeBlock splits each encoded block into
 * length-prefixed chunks. Each chunk passes through flipSingle and decode before it is stored. The
 * composable reads slots 4 and 2 and passes them through i18n.tr.
 */
package views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import compose.components.Link
import jewel.body3
import org.xnap.commons.i18n.I18n

internal class MainLinkRow(
    private val i18n: I18n,
    private val manager: AccountManager,
    private val provider: ToolboxEnterpriseAccountProvider?
) {

    companion object {

        // Encoded string table, decoded once when the class is loaded
        private val strings: Array<String?> = decodeStrings()

        private fun decodeStrings(): Array<String?> {
            val result = arrayOfNulls<String>(9)
            // Slots that no block writes keep this value rather than null.
            result.fill("")
            // The second block starts writing at the index returned by the first, so slots fill in
            // sequence.
            val count = decodeBlock("", 24, 47, result, 0)
            decodeBlock("", 16, 80, result, count)
            return result
        }

        // Each chunk after the first is prefixed by a char holding its length
        private fun decodeBlock(block: String, firstLength: Int, key: Int, out: Array<String?>, start: Int): Int {
            var count = start
            var length = firstLength
            // Starts at -1 because the loop pre-increments, so the first chunk begins at index 0
            // with no prefix char.
            var pos = -1
            if (block.isEmpty()) return count
            while (true) {
                pos++
                out[count++] = decode(key, flipSingle(block.substring(pos, pos + length)))
                pos += length
                if (pos >= block.length) return count
                // The char at pos gives the next chunk's length, and the next pre-increment steps
                // past that prefix char.
                length = block[pos].code
            }
        }

        private fun flipSingle(text: String): CharArray {
            val chars = text.toCharArray()
            // Single-char chunks get an extra xor with 0x11 before the main decode.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x11).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask repeats every 7 chars; for example, index 8 gives 8 % 7 = 1, so mask 84
                // is combined with key.
                val mask = when (index % 7) {
                    0 -> 64
                    1 -> 84
                    2 -> 36
                    3 -> 109
                    4 -> 35
                    5 -> 29
                    else -> 17
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Text(text = i18n.tr(strings[4]))
            Text(text = " ")
            Link(
                text = i18n.tr(strings[2]),
                onClick = MainLinkAction(manager, provider),
                style = MaterialTheme.typography.body3,
            )
        }
    }
}
