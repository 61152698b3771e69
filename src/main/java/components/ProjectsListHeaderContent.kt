/*
 * Draws the projects list's column header with a translated title on the theme's surface colour.
 * The title comes from decodedStrings, which the companion object fills once, at class
 * initialization. That happens by cutting a packed literal into length-prefixed chunks and passing
 * each chunk through two character transforms.
 */
package components

import androidx.compose.runtime.Composable
import androidx.compose.foundation.background
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.Modifier
import compose.components.ColumnHeader
import org.xnap.commons.i18n.I18n

internal class ProjectsListHeaderContent(private val i18n: I18n) {

    @Composable
    operator fun invoke(horizontalScrollPresent: Boolean) {
        // Slot 0 holds the first decoded chunk, and i18n.tr looks up its translation for the
        // current locale.
        ColumnHeader(i18n.tr(decodedStrings[0]), Modifier.background(MaterialTheme.colors.surface))
    }

    companion object {
        private val decodedStrings: Array<String?>

        // Splits the packed literal into length-prefixed chunks and decodes each one
        init {
            // There is room for two strings, and any slot the loop never reaches keeps the empty
            // string written by fill.
            val strings = arrayOfNulls<String>(2)
            var count = 0
            val packed = ""
            val length = packed.length
            // The first chunk is 9 characters long, and each later chunk's length is the code of
            // the character just after the previous chunk.
            var chunkLength = 9
            var start = -1
            strings.fill("")
            while (length > 0) {
                // Because start begins at -1, the first chunk covers 0 until 9. Then start is set
                // to 9 and the length is read there, so the next chunk begins at 10.
                start++
                strings[count++] = packed.substring(start, start + chunkLength).toCharArrayXor(0x77).decodeString(90)
                start += chunkLength
                if (start >= length) break
                chunkLength = packed[start].code
            }
            decodedStrings = strings
        }

        /**
         * Only a one-character chunk is XORed with the key, and longer chunks pass through
         * unchanged.
         */
        private fun String.toCharArrayXor(key: Int): CharArray =
            toCharArray().also { if (it.size == 1) it[0] = (it[0].code xor key).toChar() }

        /**
         * Each character is XORed with the key combined with a value chosen by position on a
         * seven-step cycle, so character 7 reuses character 0's value. intern returns the pooled
         * instance of the string.
         */
        private fun CharArray.decodeString(key: Int): String =
            String(mapIndexed { i, c ->
                val sk = when (i % 7) {
                    0 -> 67
                    1 -> 110
                    2 -> 112
                    3 -> 82
                    4 -> 125
                    5 -> 109
                    else -> 119
                }
                (c.code xor (key xor sk)).toChar()
            }.toCharArray()).intern()
    }
}
