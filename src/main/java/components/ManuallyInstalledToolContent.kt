/*
 * Builds a Compose button that updates a locally installed tool. At class load, the companion
 * unpacks a packed string into the two-slot buttonStrings array, decoding each chunk. On each
 * composition, invoke translates the first entry through I18n for the label. Its click handler
 * starts a coroutine on applicationManager that asks for the entry's application type and channel
 * to be updated.
 */
package components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

import jewel.Button
import jewel.getUnit

import kotlinx.coroutines.launch

import org.xnap.commons.i18n.I18n

internal class ManuallyInstalledToolContent(
        private val i18n: I18n,
        private val applicationManager: ApplicationManager,
        private val entry: ApplicationManagerModelLocalEntryModel
)  {
    companion object {
        private val buttonStrings: Array<String>
        init {
            // Packed obfuscated strings: each chunk is preceded by its length.
            val packed = ""
            // Holds two slots, filled in chunk order by the loop below.
            buttonStrings = Array(2) { "" }
            var index = 0
            // Starts at -1 so the first increment lands on 0. Each later increment skips the
            // length character that precedes a chunk.
            var position = -1
            // Only the first chunk has a fixed length of 6. Each later length is read from the
            // character code just after the previous chunk.
            var chunkLength = 6
            while (packed.isNotEmpty()) {
                position++
                buttonStrings[index++] = decodeString(87, prepareChars(packed.substring(position, position + chunkLength)))
                position += chunkLength
                // Stops once the read position reaches the end, so no length character is read
                // past the last chunk.
                if (position >= packed.length) break
                chunkLength = packed[position].code
            }
        }

        // Prepares an obfuscated string literal for decoding.
        private fun prepareChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size == 1) {
                // A one-character chunk is XORed with 6 before decodeString's rotating pass.
                chars[0] = (chars[0].code xor 6).toChar()
            }
            return chars
        }

        // Decodes an obfuscated string literal with a rotating key.
        private fun decodeString(b: Int, s: CharArray): String {
            for (i in s.indices) {
                val c = s[i]
                val n =
                        when (i % 7) {
                            0 -> 73
                            1 -> 39
                            2 -> 63
                            3 -> 93
                            4 -> 82
                            5 -> 114
                            else -> 6
                        }
                // Each character is XORed with b combined with the key for its index mod 7.
                s[i] = (c.code xor (b xor n)).toChar()
            }
            return String(s).intern()
        }
    }

    @Composable
    operator fun invoke() {
        // Only the first decoded string is used, as the translation key for the label.
        val text = i18n.tr(buttonStrings[0])
        val onClick: () -> Unit = {
            applicationManager.launch {
                applicationManager.updateLocalApplication(
                        entry.feedItem.applicationType,
                        entry.channelId
                )
            }
        }
        val iconModifier = Modifier.padding(end = getUnit(0.5))
        // The button is always enabled, so repeated clicks can start overlapping updates.
        Button(
                text,
                onClick = onClick,
                modifier = iconModifier,
                enabled = true
        )
    }
}
