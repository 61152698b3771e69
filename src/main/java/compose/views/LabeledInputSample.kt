/*
 * Shows an input field with a line of secondary text beneath it that echoes what was typed. The
 * text lives in a remembered MutableState that the field reads and LabeledInputChange writes on
 * every edit, so the field and the echo line recompose together. The label, placeholder and
 * captions come from a string table unpacked once, when the object initialises.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import compose.components.decorations.SecondaryText

import jewel.Input
import jewel.getUnit

object LabeledInputSample {

    private val strings: Array<String?> = decodeStrings()

    @Composable
    operator fun invoke(scope: RowScope): Unit {
        val inputState: MutableState<String> = remember {
            mutableStateOf("")
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The change callback is remembered with the state as its key, so the same instance is
            // reused across recompositions while the state object stays the same.
            Input(
                inputState.readInputState(),
                onChange = remember(inputState) { LabeledInputChange(inputState) },
                label = strings[3],
                placeholder = strings[10],
            )
            Spacer(Modifier.height(getUnit(0.75)))
            val t: String? = inputState.readInputState().let {
                // When nothing has been typed, strings[1] is shown after the caption prefix in
                // place of the typed text.
                if (it.length == 0) strings[1] else it
            }
            SecondaryText(strings[7] + t)
        }
    }

    private fun MutableState<String>.readInputState(): String {
        return value
    }

    private fun MutableState<String>.writeInputState(value: String): Unit {
        this.value = value
    }

    // Strings are stored masked in two blocks; every entry but the first of a block is preceded by its length
    private fun decodeStrings(): Array<String?> {
        val result = arrayOfNulls<String>(12)
        var count = 0
        val blocks = arrayOf("", "")
        // The first chunk of each block is 33 or 41 characters long, the codes of '!' and ')'.
        val firstLengths = intArrayOf('!'.code, ')'.code)
        val keys = intArrayOf(55, 58)
        for (block in blocks.indices) {
            val data = blocks[block]
            var length = firstLengths[block]
            var index = 0
            result.fill("")
            while (data.isNotEmpty()) {
                result[count++] = decodeString(keys[block], unmask(data.substring(index, index + length)))
                index += length
                if (index >= data.length) break
                // Example: with a first length of 33, the chunk spans indices 0 to 32, index 33
                // holds the next length, and index++ moves past it to 34.
                length = data[index].code
                index++
            }
        }
        return result
    }

    private fun unmask(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x2f).toChar()
        }
        return chars
    }

    private fun decodeString(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 90
                1 -> 66
                2 -> 46
                3 -> 31
                4 -> 123
                5 -> 10
                else -> 47
            }
            // The key and the table value are combined before the XOR. Example: i = 9 gives 9 % 7
            // = 2, so with key 55 the character is XORed with 55 xor 46 = 25.
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
