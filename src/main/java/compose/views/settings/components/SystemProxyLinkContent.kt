/*
 * Shows a link button labelled with a translated string from a table decoded once when the class
 * loads; clicking it opens the system proxy settings through OpenSystemProxyAction. The companion
 * uses the same chunked XOR decoding as the radio content but with its own key, single-character
 * mask and position masks.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.OSIntegrationManager

import compose.components.LinkButton

import org.xnap.commons.i18n.I18n

class SystemProxyLinkContent(private val i18n: I18n,private val osIntegration: OSIntegrationManager){
    /**
     * scope is unused; the RowScope parameter only lets callers pass this object as row content.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        // Each recomposition creates a new OpenSystemProxyAction, which holds only the OS
        // integration reference.
        LinkButton(i18n.tr(strings[1]), OpenSystemProxyAction(osIntegration))
    }

    private companion object {
        // Strings are stored encoded and decoded once when the class is loaded
        val strings: Array<String> = decodeStrings()

        /**
         * The chunk layout matches the radio content's decoder: a fixed first length, then a
         * length character before each later chunk, with room for three entries.
         */
        private fun decodeStrings(): Array<String> {
            val decoded = Array(3) { "" }
            var index = 0
            val encoded = ""
            val length = encoded.length
            var chunkLength = '\u000b'.code
            // offset starts at -1 so the increment at the top of the loop lands on the first chunk
            // character.
            var offset = -1
            while (encoded.isNotEmpty()) {
                offset++
                decoded[index++] = decode(4, prepare(encoded.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                chunkLength = encoded[offset].code
            }
            return decoded
        }

        private fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            // Single-character chunks get one extra XOR before the positional decode.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x6e).toChar()
            }
            return chars
        }

        /**
         * Each character is XORed with key xor a mask that cycles every seven positions, and the
         * results are interned.
         */
        private fun decode(key: Int, chars: CharArray): String {
            for (position in chars.indices) {
                val mask = when (position % 7) {
                    0 -> 61
                    1 -> 43
                    2 -> 111
                    3 -> 26
                    4 -> 98
                    5 -> 109
                    else -> 110
                }
                chars[position] = (chars[position].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

}
