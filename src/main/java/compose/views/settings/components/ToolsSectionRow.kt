/*
 * Lays out one row of the tools settings section: a link to the leftover IDE directories screen,
 * their total size, and a context help icon whose content is ToolsSectionHelpText. Labels come
 * from a companion table of nine strings, decoded once at class load from two chunked blobs.
 * diskUsage is a Compose State, so reading its value inside invoke makes the row recompose when
 * disk usage changes.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.DiskUsage
import com.jetbrains.toolbox.humanFileSize
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.Link
import compose.components.decorations.SecondaryText
import compose.components.form.ContextHelp
import compose.navigation.Navigator
import jewel.unit
import org.xnap.commons.i18n.I18n

internal class ToolsSectionRow(
    private val i18n: I18n,
    private val diskUsage: State<DiskUsage>,
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator,
) {

    @Composable
    operator fun invoke(scope: RowScope) {

        Row(verticalAlignment = Alignment.CenterVertically) {
            Link(
                i18n.tr(strings[6]),
                onClick = ToolsSectionOpenLeftovers(statisticsManager, navigator),
                style = MaterialTheme.typography.body2
            )
            Spacer(Modifier.width(0.75.unit))
            // Adds up the sizes of all leftover entries; an entry without directoryInfo counts as
            // 0, so an empty list shows 0 bytes.
            val bytes = diskUsage.value.leftoverIDEDirectoryInfo.sumOf { it.directoryInfo?.size ?: 0L }
            SecondaryText(humanFileSize(bytes, 1))
            Spacer(Modifier.width(1.unit))
            // The help popup content is a new ToolsSectionHelpText, invoked directly as a
            // composable.
            ContextHelp(contentDescription = strings[4]) { ToolsSectionHelpText(i18n)() }
        }
    }

    private companion object {
        // Strings are stored encoded in two blobs of chunks; each chunk is decoded once when the class loads.
        @Suppress("UNCHECKED_CAST")
        val strings: Array<String> = run {
            val decoded = arrayOfNulls<String>(9)
            var index = 0
            // Each pair gives a blob and the length of its first chunk. Both blobs write through
            // one shared index, so the second blob's entries follow the first's.
            for ((blob, firstChunkLength) in listOf("" to '\u0018'.code, "" to '\u000b'.code)) {
                val length = blob.length
                var chunkLength = firstChunkLength
                var offset = -1
                decoded.fill("")
                while (blob.isNotEmpty()) {
                    // Moves past the length char; because offset starts at -1, the first chunk
                    // begins at index 0.
                    offset++
                    decoded[index++] = decode(31, unmask(blob.substring(offset, offset + chunkLength)))
                    offset += chunkLength
                    if (offset >= length) break
                    // The char right after a chunk holds the next chunk's length.
                    chunkLength = blob[offset].code
                }
            }
            decoded as Array<String>
        }

        private fun unmask(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            if (chars.size == 1) {
                // Single-char chunks are XORed with 0x4d before the common decode.
                chars[0] = (chars[0].code xor 0x4d).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The salt repeats every 7 positions, and each char is XORed with key xor salt.
                val salt = when (i % 7) {
                    0 -> 94
                    1 -> 65
                    2 -> 21
                    3 -> 48
                    4 -> 32
                    5 -> 63
                    else -> 77
                }
                chars[i] = (chars[i].code xor (key xor salt)).toChar()
            }
            // Interning lets equal decoded strings share one instance.
            return String(chars).intern()
        }
    }
}
