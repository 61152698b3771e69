/*
 * Shows a select box and a dropdown side by side, two units apart. The select's current value is
 * kept in remembered state, which is handed to SelectedValueChangeHandler, while the dropdown's
 * pick callback is empty. All labels come from a 16-slot table filled once, when the object
 * initialises, by walking two chunked segments in turn.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import jewel.Dropdown
import jewel.DropdownItem
import jewel.Select
import jewel.getUnit

internal object SelectAndDropdownSample {
    // Labels are stored encoded in two segments, each decoded with its own key.
    @Suppress("UNCHECKED_CAST")
    private val strings: Array<String> = run {
        val ss = arrayOfNulls<String>(16)
        var i = 0
        var s = ""
        var length = s.length
        // The first segment's first chunk is 33 characters long, the code of '!'.
        var c = '!'.code
        var d = -1
        var key = 114
        var lastSegment = false
        ss.fill("")
        while (s.isNotEmpty()) {
            d++
            ss[i++] = decode(key, toChars(s.substring(d, d + c)))
            d += c
            if (d < length) {
                c = s[d].code
                continue
            }
            // The end of the second segment stops the loop. The end of the first switches to the
            // second segment, whose first chunk is 11 characters and whose key is 14, and d is
            // reset so the next increment starts at 0.
            if (lastSegment) break
            s = ""
            length = s.length
            c = '\u000b'.code
            d = -1
            key = 14
            lastSegment = true
        }
        ss as Array<String>
    }

    private fun toChars(s: String): CharArray {
        val cs = s.toCharArray()
        if (cs.size == 1) {
            cs[0] = (cs[0].code xor 0x4a).toChar()
        }
        return cs
    }

    private fun decode(key: Int, cs: CharArray): String {
        for (j in cs.indices) {
            val mask = when (j % 7) {
                0 -> 74
                1 -> 88
                2 -> 19
                3 -> 27
                4 -> 36
                5 -> 88
                else -> 74
            }
            // Example: j = 5 picks 88, so with key 114 the character is XORed with 114 xor 88 =
            // 42, and with key 14 by 86.
            cs[j] = (cs[j].code xor (key xor mask)).toChar()
        }
        return String(cs).intern()
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(getUnit(2)),
            verticalAlignment = Alignment.Top,
        ) {
            val options = listOf(
                DropdownItem(strings[11], strings[2]),
                DropdownItem(strings[8], ""),
                DropdownItem(strings[3], ""),
                DropdownItem(strings[9], ""),
            )
            // Because remember has no key, the initial value is taken only on first composition,
            // even though options are rebuilt each time.
            val selectedDropdownValue = remember { mutableStateOf(options[0].value) }
            Select(
                options,
                selectedDropdownValue.value,
                SelectedValueChangeHandler(selectedDropdownValue),
            )
            // The trigger shows strings[14], the same text as the third item.
            Dropdown(
                listOf(
                    DropdownItem(strings[1], ""),
                    DropdownItem(strings[4], ""),
                    DropdownItem(strings[14], ""),
                ),
                { },
            ) { Text(strings[14]) }
        }
    }
}
