/*
 * Shows a Scaffold with a snackbar host above a right-aligned row of two buttons. One button hands
 * scaffoldState to ShowSnackbarAction. The other hands showContent to OpenDialogAction, and
 * DialogControlsContent reads that same showContent inside the scaffold, so both sides share one
 * remembered flag. The button labels come from stringTable, built from two packed texts that use
 * different first lengths and keys.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import jewel.Button
import jewel.getUnit

// Labels are stored encoded and decoded once when the file is first loaded.
private val stringTable: Array<String> = run {
    // Fifteen slots hold both packed parts; count carries over, so the second part's strings land
    // after the first part's.
    val result = Array(15) { "" }
    var count = 0
    var data = ""
    var length = data.length
    // Part one starts with a 33-char segment decoded with key 118; part two starts with 27 chars
    // and key 105.
    var chunk = 33
    var position = -1
    var key = 118
    var secondPart = false
    while (data.isNotEmpty()) {
        position++
        result[count++] = decodeString(key, flipSingleChar(data.substring(position, position + chunk)))
        position += chunk
        // A length char follows only while text remains; otherwise the current part is done.
        if (position < length) {
            chunk = data[position].code
            continue
        }
        // secondPart lets the switch happen once, so the loop ends after the second part.
        if (secondPart) {
            break
        }
        // position goes back to -1 so the pre-increment lands on index 0 of the new text.
        data = ""
        length = data.length
        chunk = 27
        position = -1
        key = 105
        secondPart = true
    }
    result
}

/**
 * Only one-char segments get this XOR before decoding; longer ones pass through unchanged.
 */
private fun flipSingleChar(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x18).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 120
            1 -> 31
            2 -> 77
            3 -> 73
            4 -> 104
            5 -> 60
            else -> 24
        }
        // Index 8 uses slot 8 % 7 = 1; the call's key is folded into every slot.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

internal val DialogAndSnackbarSample: @Composable RowScope.() -> Unit = {
    val showContent = remember { mutableStateOf(false) }
    Column {
        // Remembering the SnackbarHostState keeps one host across recompositions, so snackbars
        // shown through scaffoldState always reach the same host.
        val scaffoldState = rememberScaffoldState(snackbarHostState = remember { SnackbarHostState() })
        Scaffold(
            modifier = Modifier.fillMaxWidth().height(240.dp),
            scaffoldState = scaffoldState,
            snackbarHost = { SnackbarHost(it) },
        ) { padding ->
            DialogControlsContent(showContent).invoke(padding)
        }
        Row(
            modifier = Modifier.padding(top = getUnit(1)).fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
        ) {
            // Labels come from fixed slots 4 and 6, so reordering the packed data changes which
            // label each button shows.
            Button(
                stringTable[4],
                onClick = ShowSnackbarAction(scaffoldState),
            )
            Spacer(Modifier.width(getUnit(1)))
            Button(
                stringTable[6],
                onClick = OpenDialogAction(showContent),
            )
        }
    }
}
