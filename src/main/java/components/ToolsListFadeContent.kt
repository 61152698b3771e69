/*
 * Shows an update-all control inside a fade animation, and only while the filter is empty and at
 * least one local tool has a default update but no progress. The control is a hotkey box around a
 * button. Both get the same `ToolsListUpdateAllAction` instance, so the hotkey and a click lead to
 * the same handler. The label is an entry from the companion string table, looked up through
 * `i18n.tr`. That table is built once, when the companion object is first initialized.
 */
package components

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.decorations.FadeInOut
import compose.jewel.BoxWithHotkey
import compose.navigation.updateAll
import org.xnap.commons.i18n.I18n

internal class ToolsListFadeContent(
    private val filter: String,
    private val model: ModelJson,
    private val i18n: I18n,
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager
) {

    @OptIn(ExperimentalAnimationApi::class)
    @Composable
    operator fun invoke() {
        // Any non-empty filter hides the control even when updates are pending, and a tool that
        // already has a progress value does not count as pending.
        FadeInOut(filter.isEmpty() && model.local.any { it.defaultUpdate != null && it.progress == null }) {
            val onUpdateAll = ToolsListUpdateAllAction(applicationManager)
            // Index 2 is the last of the table's three slots.
            val text = i18n.tr(strings[2])

            BoxWithHotkey(updateAll, text, onUpdateAll) {
                ToolsListUpdateButton(text, statisticsManager, onUpdateAll)()
            }
        }
    }

    private companion object {
        // String table stored as length-prefixed chunks, each XOR-masked
        private val strings: Array<String?> = run {
            val packed = ""
            val decoded = arrayOfNulls<String>(3)
            var count = 0
            var chunkLength = 0x0f
            // The offset starts at -1 because the loop increments it before reading, so the first
            // chunk starts at 0. Each later increment steps past the length character that comes
            // before the next chunk.
            var offset = -1
            // Filling with "" means any slot the loop does not reach holds an empty string rather
            // than null.
            decoded.fill("")
            while (packed.isNotEmpty()) {
                offset++
                decoded[count++] = decode(68, prepare(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= packed.length) break
                // The next chunk's length is the code of the character right after the previous
                // chunk.
                chunkLength = packed[offset].code
            }
            decoded
        }

        private fun prepare(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size == 1) {
                // A chunk of exactly one character gets an extra XOR with 0x1c before the
                // positional mask is applied.
                chars[0] = (chars[0].code xor 0x1c).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask repeats every seven positions, so index 8 uses the same mask as index
                // 1, which is 65.
                val mask = when (index % 7) {
                    0 -> 21
                    1 -> 65
                    2 -> 80
                    3 -> 120
                    4 -> 10
                    5 -> 71
                    else -> 28
                }
                // Each character is XORed with key xor mask. For key 68 at index 0 that is 68 xor
                // 21, which is 81.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
