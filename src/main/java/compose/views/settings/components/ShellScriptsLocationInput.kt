/*
 * Renders a path input for the shell scripts location, showing the stored value and writing each
 * edit back into the settings with an atomic update. The label, placeholder and description are
 * translated entries of a private string table. The companion fills that table once from two
 * packed blocks, each split into length-prefixed chunks and XOR-decoded with its own key.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.jetbrains.toolbox.OSShellLaunchersPathResolver
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.components.form.PathInput
import kotlinx.coroutines.flow.update
import org.xnap.commons.i18n.I18n

/**
 * Path input for the shell scripts location, falling back to the OS shell links folder.
 */
internal class ShellScriptsLocationInput(
    private val i18n: I18n,
    private val settingsDelegate: State<SelfSettings>,
    private val settingsManager: SettingsManager,
) {
    @Composable
    operator fun invoke(visibilityScope: AnimatedVisibilityScope) {
        // The resolver is called on every recomposition; if it returns null, an empty string is
        // used.
        val shellLinksFallback = OSShellLaunchersPathResolver().resolveShellLinksTargetFolder() ?: ""
        // A null or empty stored location falls back; for example, "" shows the resolved folder
        // instead.
        val location = settingsDelegate.value.shellScripts.location?.takeUnless(String::isNullOrEmpty)
            ?: shellLinksFallback

        // The same text serves as both the file picker's label and the field's label.
        val labelText = i18n.tr(translationKeys[3])
        val placeholderText = i18n.tr(translationKeys[4])
        val warningText = i18n.tr(translationKeys[0])

        PathInput(
            path = location,
            onValueChange = { newLocation ->
                settingsManager.settings.update {
                    // Only the shellScripts location is replaced; every other setting is copied
                    // unchanged.
                    it.copy(shellScripts = it.shellScripts.copy(location = newLocation))
                }
            },
            filePickerLabel = labelText,
            label = labelText,
            description = warningText,
            placeholder = placeholderText,
        )
    }

    private companion object {
        /** Decoded string table; entries 0, 3 and 4 are translation keys. */
        private val translationKeys: Array<String> = decodeTable()

        private fun decodeTable(): Array<String> {
            val table = arrayOfNulls<String>(5)
            // The first block starts with a 22-char chunk and key 81. The second starts with a
            // 7-char chunk and key 127 and continues from the index the first call returned.
            val count = decodeChunks("", '\u0016'.code, 81, table, 0)
            decodeChunks("", '\u0007'.code, 127, table, count)
            @Suppress("UNCHECKED_CAST")
            return table as Array<String>
        }

        /**
         * Splits [packed] into chunks, the first [firstLength] chars long and every later one
         * preceded by a char holding its length, and decodes each into [table] from [start].
         * Returns the next free index.
         */
        private fun decodeChunks(packed: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
            var index = start
            var chunkLength = firstLength
            var offset = 0
            table.fill("")
            // offset begins at 0 and steps past each length char right after reading it, so each
            // substring starts at the chunk's first char.
            while (packed.isNotEmpty()) {
                table[index++] = decode(key, scramble(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= packed.length) {
                    return index
                }
                chunkLength = packed[offset].code
                offset++
            }
            return index
        }

        private fun scramble(text: String): CharArray {
            val chars = text.toCharArray()
            // Only a one-char chunk gets the extra XOR with 0x51.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x51).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (position in chars.indices) {
                // For example, position 4 uses mask 71, which is then XORed with the block's key.
                val mask = when (position % 7) {
                    0 -> 125
                    1 -> 95
                    2 -> 11
                    3 -> 71
                    4 -> 71
                    5 -> 65
                    else -> 81
                }
                chars[position] = (chars[position].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
