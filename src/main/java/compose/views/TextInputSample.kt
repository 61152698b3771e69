/*
 * Shows a labelled input field above a secondary line that echoes the typed text. A remembered
 * MutableState holds the text: the field reads it and TextInputChange writes it, so each keystroke
 * recomposes both. The placeholder, label and echo captions come from a 12-slot string table
 * filled once, when the object initialises.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.SecondaryText
import jewel.Input
import jewel.getUnit

object TextInputSample {
    @Composable
    operator fun invoke(scope: RowScope) {
        with(scope) {
            val textState = remember { mutableStateOf("") }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The change callback is remembered with textState as its key, so one
                // TextInputChange instance survives recompositions as long as the state does.
                Input(
                    value = textState.value,
                    onChange = remember(textState) { TextInputChange(textState) },
                    placeholder = strings[9],
                    label = strings[8],
                )
                Spacer(modifier = Modifier.height(getUnit(.75)))
                // strings[2] prefixes the echo, and when the field is empty strings[3] is shown in
                // place of the typed text.
                SecondaryText(text = "${strings[2]}${textState.value.ifEmpty { strings[3] }}")
            }
        }
    }

    private fun toXorChars(value: String): CharArray {
        val chars = value.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x24).toChar()
        }
        return chars
    }

    private fun decodeString(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val modifier = when (i % 7) {
                0 -> 0x21
                1 -> 0x73
                2 -> 0x61
                3 -> 0x04
                4 -> 0x1F
                5 -> 0x6F
                else -> 0x24
            }
            // Example: i = 1 picks 0x73 (115), so with key 29 that character is XORed with 29 xor
            // 115 = 110.
            chars[i] = (chars[i].code xor (key xor modifier)).toChar()
        }
        return String(chars).intern()
    }

    // Decodes two encoded blocks of length-prefixed chunks; the first block uses key 29, the second key 111.
    private val strings = Array(12) { "" }.also { decoded ->
        var count = 0
        var data = ""
        var length = data.length
        var chunkLength = '!'.code
        var index = -1
        var key = 29
        var secondBlock = false
        while (data.isNotEmpty()) {
            index++
            val chunk = data.substring(index, index + chunkLength)
            decoded[count++] = decodeString(key, toXorChars(chunk))
            index += chunkLength
            // While a length character follows, read it and stay in this block. Once the first
            // block is exhausted, the loop moves to the second, whose first chunk is 56 characters
            // ('8'), and it stops at the end of that block.
            if (index < length) {
                chunkLength = data[index].code
                continue
            }
            if (secondBlock) break
            data = ""
            length = data.length
            chunkLength = '8'.code
            index = -1
            key = 111
            secondBlock = true
        }
    }
}
