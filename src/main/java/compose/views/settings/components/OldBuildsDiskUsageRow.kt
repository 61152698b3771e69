/*
 * Shows the disk space used by old builds and lets the user purge them behind a confirmation
 * dialog. Two remembered flags drive it: deleteConfirmDialog opens the dialog, and expanded swaps
 * the row for a loader. OldBuildsRow gets the dialog flag. ConfirmPurgeAction gets both flags with
 * the application manager, and DismissDialogAction gets the dialog flag. All texts are translated
 * entries of a private table that the companion decodes once from two packed blocks.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.DiskUsage

import compose.components.Dialog
import compose.components.decorations.FadeInOut

import jewel.unit

import org.xnap.commons.i18n.I18n

internal class OldBuildsDiskUsageRow(
    private val i18n: I18n,
    private val applicationManager: ApplicationManager,
    private val diskUsage: State<DiskUsage>
) {
    @Composable
    operator fun invoke(
        rowScope: RowScope
    ) {
        val expanded = remember { mutableStateOf(false) }
        val deleteConfirmDialog = remember { mutableStateOf(false) }

        // The dialog is composed only while the flag is true, so clearing the flag removes it.
        if (deleteConfirmDialog.value) {
            Dialog(
                i18n.tr(strings[1]),
                i18n.tr(
                    strings[12]
                ),
                ConfirmPurgeAction(applicationManager, deleteConfirmDialog, expanded),
                title = i18n.tr(strings[11]),
                dismissButton = i18n.tr(strings[13]),
                onDismissAction = remember(deleteConfirmDialog) { DismissDialogAction(deleteConfirmDialog) }
            )
        }
        // The box is at least 3 units tall. The two FadeInOut blocks take opposite values of
        // expanded, so exactly one of them is shown at a time.
        Box(Modifier.heightIn(min = 3.unit), contentAlignment = Alignment.CenterStart) {
            // Transition between viewing details and deleting
            FadeInOut(expanded.value) {
                PurgeLoaderContent(i18n)(this)
            }
            FadeInOut(!expanded.value) {
                OldBuildsRow(i18n, deleteConfirmDialog, diskUsage)(this)
            }
        }
    }

    companion object {
        private val strings: Array<String?>

        init {
            // Two encoded blocks, each a run of length-prefixed chunks
            val decoded = arrayOfNulls<String>(15)
            var index = 0
            var encoded = ""
            var length = encoded.length
            // The first block starts with a 28-char chunk and uses key 70. The second starts with
            // a 15-char chunk, uses key 44 and keeps filling from the same index.
            var chunkLength = '\u001c'.code
            var position = -1
            var key = 70
            var secondBlock = false
            decoded.fill("")
            while (encoded.isNotEmpty()) {
                position++
                val chunk = encoded.substring(position, position + chunkLength)
                decoded[index++] = decode(key, toChars(chunk))
                position += chunkLength
                // While chars remain, the char at position holds the next chunk's length, and the
                // position++ at the top of the loop skips it.
                if (position < length) {
                    chunkLength = encoded[position].code
                    continue
                }
                // secondBlock stops the loop after the second block instead of starting it over.
                if (secondBlock) {
                    break
                }
                encoded = ""
                length = encoded.length
                chunkLength = '\u000f'.code
                position = -1
                key = 44
                secondBlock = true
            }
            strings = decoded
        }

        private fun toChars(value: String): CharArray {
            val chars = value.toCharArray()
            // Only a one-char chunk gets the extra XOR with 0x7c.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x7c).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // For example, i = 10 gives 10 % 7 = 3, so mask 30 is used, XORed with the block's
                // key.
                val mask = when (i % 7) {
                    0 -> 10
                    1 -> 11
                    2 -> 39
                    3 -> 30
                    4 -> 96
                    5 -> 37
                    else -> 124
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
