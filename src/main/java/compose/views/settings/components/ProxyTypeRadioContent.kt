/*
 * Builds a radio group for every proxy type except DISABLED, with proxyType preselected, and sends
 * each selection to a settings update. Labels come from the description map. A type missing from
 * the map falls back to a translated string from the companion's table, which is decoded once when
 * the class loads.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ProxyType

import jewel.RadioButtonGroup
import jewel.RadioItem

import org.xnap.commons.i18n.I18n

class ProxyTypeRadioContent(
    private val proxyType: ProxyType,
    private val proxyTypeDescriptions: Map<ProxyType, String>,
    private val i18n: I18n,
    private val settingsManager: SettingsManager,
) {
    /**
     * scope is not read; the RowScope parameter only lets callers pass this object as row content.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        // Buttons follow the declaration order of ProxyType.values(), and DISABLED is filtered out
        // so it never appears as a choice. Each selection creates a new ProxyTypeSelectedHandler,
        // which holds only the settings manager.
        RadioButtonGroup(
            ProxyType.values().filterNot { it == ProxyType.DISABLED }.map {
                // A type with no entry in the description map is labelled with i18n.tr of the
                // second decoded string.
                RadioItem(
                    proxyTypeDescriptions.getOrDefault(
                        it,
                        i18n.tr(strings[1])
                    ),
                    it
                )
            }, proxyType
        ) { ProxyTypeSelectedHandler(settingsManager)(it) }

    }

    private companion object {
        // Strings are stored encoded and decoded once when the class is loaded
        val strings: Array<String> = decodeStrings()

        /**
         * The first chunk's length comes from the initial chunkLength. After each chunk, the next
         * character gives the length of the following chunk and is skipped before reading. Chunks
         * are decoded and stored in order, and the loop stops once offset reaches the end of the
         * text. The array holds three entries.
         */
        private fun decodeStrings(): Array<String> {
            val decoded = Array(3) { "" }
            var index = 0
            val encoded = ""
            val length = encoded.length
            var chunkLength = '2'.code
            // offset starts at -1 because the loop increments it before taking each substring.
            var offset = -1
            while (encoded.isNotEmpty()) {
                offset++
                decoded[index++] = decode(93, prepare(encoded.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                chunkLength = encoded[offset].code
            }
            return decoded
        }

        /**
         * A chunk of exactly one character gets an extra XOR before the positional decode.
         */
        private fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x75).toChar()
            }
            return chars
        }

        /**
         * Each character is XORed with key xor a mask that repeats every seven positions, and the
         * result is interned so equal strings share one pooled instance.
         */
        private fun decode(key: Int, chars: CharArray): String {
            for (position in chars.indices) {
                val mask = when (position % 7) {
                    0 -> 96
                    1 -> 77
                    2 -> 2
                    3 -> 103
                    4 -> 74
                    5 -> 127
                    else -> 117
                }
                chars[position] = (chars[position].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

}
