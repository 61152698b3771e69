/*
 * Renders the PAC location input. Its value is read from the settings state, and each edit goes
 * through PacLocationChanged, which stores it in the settings; the state then recomposes the input
 * with the stored text. The label is entry 1 of a two-slot table that the companion decodes once
 * from length-prefixed chunks with seed 35.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings

import jewel.Input

import org.xnap.commons.i18n.I18n

internal class PacLocationInput(
    private val i18n: I18n,
    private val settingsManager: SettingsManager,
    private val settingsDelegate: State<SelfSettings>
) {
    @Composable
    operator fun invoke(
        scope: RowScope,
    ) {
        Input(
            settingsDelegate.value.proxy.pacLocation,
            onChange = PacLocationChanged(settingsManager),
            label = i18n.tr(labels[1]),
        )
    }

    private companion object {
        // Decoded from a packed table: each entry is prefixed by its length
        private val labels: Array<String?> = run {
            val result = arrayOfNulls<String>(2)
            var count = 0
            val packed = ""
            val length = packed.length
            // The first chunk is 11 chars long; each later length is read from the char that
            // follows the previous chunk.
            var chunkLength = '\u000b'.code
            var index = -1
            result.fill("")
            while (packed.isNotEmpty()) {
                // Starting at -1, this step moves to 0 first and afterwards past each length char.
                index++
                result[count++] = decode(35, prepare(packed.substring(index, index + chunkLength)))
                index += chunkLength
                if (index >= length) {
                    break
                }
                chunkLength = packed[index].code
            }
            result
        }

        private fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            // Only a one-char chunk gets the extra XOR with 0x3e.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x3e).toChar()
            }
            return chars
        }

        // XORs every char with the seed and a key that repeats every 7 positions
        private fun decode(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // For example, index 5 uses key 71, which is then XORed with seed 35.
                val key = when (index % 7) {
                    0 -> 63
                    1 -> 84
                    2 -> 122
                    3 -> 115
                    4 -> 27
                    5 -> 71
                    else -> 62
                }
                chars[index] = (chars[index].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }
}
