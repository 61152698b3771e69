/*
 * Draws the column header for manually installed tools. It shows the number of manual tools in the
 * model and whether the section is collapsed, with a translated title. The collapsed flag prefers
 * the enforced visibility and falls back to the stored display setting when that is null. The
 * title is taken from a companion string table. The table is built once by splitting a packed
 * string into length-prefixed chunks and XOR-unmasking each chunk with a position-based mask.
 */
package components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.Storage
import org.xnap.commons.i18n.I18n

internal class ToolsListHeaderContent(
    private val model: ModelJson,

    private val enforcedManualToolsVisibility: MutableState<Boolean?>,
    private val storage: State<Storage>,
    private val i18n: I18n,
) {

    @Composable
    operator fun invoke() {
        // For example, if enforced is null and storage says display, the section is not collapsed.
        // If enforced is false, it is collapsed whatever storage says.
        val manualToolsCollapsed =
            !(enforcedManualToolsVisibility.value
                ?: storage.value.displayManuallyInstalledTools)
        ColumnHeader(model.manual.size, manualToolsCollapsed) {
            // Index 0 is the first of the table's two slots.
            Text(i18n.tr(strings[0]))
        }
    }

    private companion object {
        // String table stored as length-prefixed chunks, each XOR-masked
        private val strings: Array<String?> = run {
            val packed = ""
            val decoded = arrayOfNulls<String>(2)
            var count = 0
            // The first chunk's length, 0x12, is fixed here. Every later length is read from the
            // packed string.
            var chunkLength = 0x12
            var offset = -1
            decoded.fill("")
            while (packed.isNotEmpty()) {
                offset++
                decoded[count++] = decode(97, prepare(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= packed.length) break
                chunkLength = packed[offset].code
            }
            decoded
        }

        private fun prepare(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size == 1) {
                // Only single-character chunks get this extra XOR with 0x45.
                chars[0] = (chars[0].code xor 0x45).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask depends on index % 7. For key 97 at index 0, each character is XORed
                // with 97 xor 17, which is 112.
                val mask = when (index % 7) {
                    0 -> 17
                    1 -> 98
                    2 -> 39
                    3 -> 32
                    4 -> 121
                    5 -> 70
                    else -> 69
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            // `intern` returns the pooled instance of the string, so equal decoded strings share
            // one object.
            return String(chars).intern()
        }
    }
}
