/*
 * Renders a primary, localized update button with end padding; clicking it calls the supplied
 * no-argument action, for example an InstalledToolUpdateApplication. Its label comes from a
 * two-slot companion table filled when the class loads. The table uses the same chunk-splitting
 * and positional XOR scheme as the install button, but with its own masks, key 13 and a first
 * chunk length of 6.
 */
package components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import jewel.Button
import jewel.getUnit
import kotlin.jvm.internal.Lambda
import org.xnap.commons.i18n.I18n

class InstalledToolUpdateButton(private val i18n: I18n, private val updateApplication: () -> Unit) {
    @Composable
    operator fun invoke() {
        // Only the first table slot is used, and its text goes through i18n.tr.
        val label = i18n.tr(labels[0])
        // The end padding of half a unit from getUnit leaves space after the button.
        val m = Modifier.padding(end = getUnit(0.5))
        Button(
            label,
            updateApplication,
            m,
            primary = true,
        )
    }

    companion object {
        private object Kode {
            private fun getPseudoRandom(key: Int, index: Int, xorPart: Int): Char {
                val mask = when (index % 7) {
                    0 -> 14
                    1 -> 17
                    2 -> 25
                    3 -> 59
                    4 -> 72
                    5 -> 110
                    else -> 32
                }
                // Key and mask are combined first, then XORed into the character code, so decoding
                // is its own inverse.
                val xorKey: Int = key xor mask
                return (xorPart xor xorKey).toChar()
            }

            fun decodeString(key: Int, encodedChars: CharArray): String {
                for (index in encodedChars.indices)
                    encodedChars[index] = getPseudoRandom(key, index, encodedChars[index].code)
                return String(encodedChars).intern()
            }

            fun toXorChars(encodedString: String): CharArray {
                val xorChars: CharArray = encodedString.toCharArray()
                if (xorChars.size == 1) {
                    // One-character chunks are XORed with 32 before the positional pass.
                    xorChars[0] = (xorChars[0].code xor 32).toChar()
                }
                return xorChars
            }
        }

        private val labels: Array<String> = Array(2) { "" }

        init {
            run {
                // Each encoded chunk is followed by a character holding the next chunk's length
                val content = ""
                var idx1 = 0
                var idx2 = -1
                // The first chunk is 6 characters long, so it occupies positions 0 to 5. The
                // length character is at 6, and the next chunk starts at 7.
                var xorCode = 6
                while (content.isNotEmpty()) {
                    idx2++
                    labels[idx1++] = Kode.decodeString(
                        13,
                        Kode.toXorChars(content.substring(idx2, idx2 + xorCode))
                    )
                    idx2 += xorCode
                    // Reaching the end right after a chunk ends the loop without reading a length
                    // character.
                    if (idx2 >= content.length) {
                        break
                    }
                    xorCode = content[idx2].code
                }
            }
        }
    }
}
