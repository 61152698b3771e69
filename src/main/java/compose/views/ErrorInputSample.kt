/*
 * Renders an Input whose text lives in remembered state and which is flagged as an error while
 * that text is empty. A five-slot string table supplies its placeholder from slot 1 and its label
 * from slot 3. The table is filled once at initialisation by two unpackStrings calls over separate
 * packed texts, the second starting at the slot where the first stopped.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import jewel.Input

internal object ErrorInputSample {

    private val stringTable: Array<String> = run {
        val table = Array(5) { "" }
        // '!'.code is 33, the first segment length, with XOR key 44; the second call starts with
        // '\r'.code, which is 13, and key 106.
        val count = unpackStrings(table, 0, "", '!'.code, 44)
        unpackStrings(table, count, "", '\r'.code, 106)
        table
    }

    @Composable
    operator fun RowScope.invoke() {
        val state = remember { mutableStateOf("") }
        // onChange is remembered per state, so recompositions reuse one handler. isError re-reads
        // the state, so typing a first char clears the error and deleting the last one sets it
        // again.
        Input(
            value = readState(state),
            onChange = remember(state) { { text: String -> writeState(state, text) } },
            placeholder = stringTable[1],
            label = stringTable[3],
            isError = readState(state).length == 0,
        )
    }

    private fun readState(state: MutableState<String>): String = state.value

    private fun writeState(state: MutableState<String>, text: String) {
        state.value = text
    }

    // The packed text holds encoded segments, each followed by a char giving the length of the next one
    private fun unpackStrings(target: Array<String>, start: Int, packed: String, firstLength: Int, key: Int): Int {
        var count = start
        var segmentLength = firstLength
        // Starts at -1 because each pass increments before cutting, which on later passes also
        // skips the length char.
        var position = -1
        while (packed.isNotEmpty()) {
            position++
            target[count++] = xorDecode(key, decodeChars(packed.substring(position, position + segmentLength)))
            position += segmentLength
            // Returning the count lets the caller append the next packed text after these entries.
            if (position >= packed.length) return count
            segmentLength = packed[position].code
        }
        // An empty packed text adds nothing and returns start unchanged.
        return count
    }

    private fun decodeChars(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size == 1) chars[0] = (chars[0].code xor 0x62).toChar()
        return chars
    }

    private fun xorDecode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 49
                1 -> 62
                2 -> 60
                3 -> 119
                4 -> 120
                5 -> 5
                else -> 98
            }
            // Index 13 uses slot 13 % 7 = 6, the else branch.
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
