package components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import org.xnap.commons.i18n.I18n

/**
 * Composable that displays localized text.
 */
internal class ToolsListTextLabel (
    private val i18n: I18n
) {

    @Composable
    fun invoke() {
        Text(i18n.tr(labels[1]))
    }

    private companion object {

        /** Labels decoded from length-prefixed chunks of an encoded string. */
        val labels: Array<String?> = run {
            val encoded = ""
            val decoded = arrayOfNulls<String>(2)
            var count = 0
            var chunkLength = 17
            var start = -1
            decoded.fill("")
            while (encoded.isNotEmpty()) {
                start++
                decoded[count++] = encoded.substring(start, start + chunkLength).toXorChars().decodeXorString(17)
                start += chunkLength
                if (start >= encoded.length) break
                chunkLength = encoded[start].code
            }
            decoded
        }

        /** Converts to chars, flipping the first char with 0x71 when there are fewer than two. */
        fun String.toXorChars(): CharArray = toCharArray().apply {
            if (size < 2) {
                set(0, (get(0).code xor 0x71).toChar())
            }
        }


        /** Xors each char with [xorSeed] and a key picked by its index modulo 7, returning the interned result. */
        fun CharArray.decodeXorString(xorSeed: Int) =
            mapIndexed { index, char ->
                (char.code xor (xorSeed xor (when (index % 7) {
                    0 -> 0x11
                    1 -> 0x11
                    2 -> 0x70
                    3 -> 0x51
                    4 -> 0x76
                    5 -> 0x18
                    else -> 0x71
                }))).toChar()
            }.toCharArray().concatToString().intern()

    }
}
