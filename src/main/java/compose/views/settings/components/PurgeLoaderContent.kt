/*
 * Shows the loading indicator for a purge, with a translated secondary line whose translation key
 * is built at runtime from character data rather than written as a literal.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import compose.components.Loader
import compose.components.decorations.SecondaryText
import org.xnap.commons.i18n.I18n

class PurgeLoaderContent(private val i18n: I18n)
{
    // Holds the obfuscated translation keys, decoded once with a position-based XOR table
    private object MessageKeys
    {
        // XORs each character with k and with a constant picked by its index modulo 7, so the mask
        // repeats every seven characters, then interns the result.
        private fun xorDecode(k: Int, seq: CharArray): String =
            String(CharArray(seq.size) {
                val c = when (it % 7) {
                    0 -> 76
                    1 -> 95
                    2 -> 8
                    3 -> 86
                    4 -> 103
                    5 -> 70
                    else -> 17
                }
                (seq[it].code xor k xor c ).toChar()
            }).intern()
        // Only a one-character input gets an extra XOR with 17; longer inputs pass through
        // unchanged.
        private fun xorChars(str: String): CharArray = str.toCharArray().apply { if (size == 1) this[0] = (this[0].code xor 17).toChar() }

        @JvmField val messageKeys = arrayOf(
            xorDecode(29, xorChars("")),
        )
    }

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope): Unit =
        Loader {
            val purgeLoaderSubMessage = i18n.tr(MessageKeys.messageKeys[0])
            SecondaryText(purgeLoaderSubMessage)
        }
}
