/*
 * Shows a scrollable list of third-party libraries, read once from a JSON resource through the
 * thread's context class loader and parsed into entries that each carry a name, URL, version and
 * license. Each entry draws a link when its URL is non-empty and a plain label otherwise, with the
 * version on the right and the license on a second row. The resource name is looked up in a string
 * table built when the file loads, and the fixed file name is used when that entry is empty. The
 * table is built by cutting packed strings into length-prefixed chunks and XOR-decoding each
 * chunk.
 */
package views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.parseThirdPartyLibraries
import compose.components.DEFAULT_BLINKER_HEIGHT
import compose.components.Link
import components.layout.VerticalScrollable
import components.layout.ViewHeader
import jewel.Label
import jewel.PositionedLabels
import jewel.getUnit
import unnamed.APP_HORIZONTAL_PADDING

@Composable
fun ThirdParty() {
    // remember runs the parse only on first composition; the whole stream is read and turned into
    // UTF-8 text before parsing.
    val libraries = remember { parseThirdPartyLibraries(Thread.currentThread().contextClassLoader.getResourceAsStream(stringTable[3]!!.ifEmpty { THIRD_PARTY_LIBRARIES }).readAllBytes().toString(Charsets.UTF_8)) }
    // The same state drives the LazyColumn and the scrollbar adapter, so the two scroll together.
    val listState = rememberLazyListState()

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        ViewHeader()
        VerticalScrollable(
            rememberScrollbarAdapter(listState),
            Modifier.fillMaxSize()
        ) {
            LazyColumn(Modifier.padding(PaddingValues(horizontal = APP_HORIZONTAL_PADDING)), listState) {
                // The first and last items use DEFAULT_BLINKER_HEIGHT on their outer edge instead
                // of one unit; a single library is both first and last and gets it on both sides.
                itemsIndexed(libraries) { index, item ->
                    Column(
                        modifier = Modifier.padding(top = if (index == 0) DEFAULT_BLINKER_HEIGHT else getUnit(1), bottom = if (index == libraries.size - 1) DEFAULT_BLINKER_HEIGHT else getUnit(1))
                    ) {
                        Row(
                            modifier = Modifier.padding(vertical = getUnit(0.5)),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            if (item.url.isNotEmpty()) {
                                Link(
                                    text = item.name, url = item.url
                                )
                            } else {
                                Label(text = item.name)
                            }

                            PositionedLabels.right(text = item.version)
                        }

                        // Only the last item's license row gets a full unit below it; every other
                        // one gets half a unit.
                        Row(
                            modifier = Modifier.padding(top = getUnit(0.5), bottom = if (index == libraries.size - 1) getUnit(1) else getUnit(0.5)),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            if (item.license.url.isNotEmpty()) {
                                Link(
                                    text = item.license.name, url = item.license.url
                                )
                            } else {
                                Label(text = item.license.name)
                            }
                        }
                    }
                }
            }
        }
    }
}

// The libraries this build uses, a data file beside the program's code.
private const val THIRD_PARTY_LIBRARIES = "third-party-libraries.json"

// String constants of this file, decoded from packed chunks when the file is loaded
private val stringTable = buildStringTable()

/**
 * Fills nine slots from two packed strings in turn. Each chunk's length is the code of the
 * character just before it. The first string is decoded with key 55. When it runs out, the second
 * string is decoded with key 94, starting with a first chunk length of 'J'. The table is returned
 * when the second string runs out.
 */
private fun buildStringTable(): Array<String?> {
    val table = arrayOfNulls<String>(9)
    var index = 0
    var data = ""
    var length = data.length
    var chunkLength = '\u001c'.code
    var position = -1
    // With no packed data, every slot is set to an empty string, so callers that use !! still get
    // a non-null value.
    if (length == 0) return table.apply { fill("") }
    outer@ while (true) {
        // The key is reset to 55 for each chunk of the first string, after a pass with key 94
        // returns here through continue@outer.
        var key = 55
        position++
        var chunk = data.substring(position, position + chunkLength)
        var secondPart = false
        while (true) {
            val decoded = decodeString(key, chunk.toCharArray())
            if (secondPart) {
                table[index++] = decoded
                position += chunkLength
                if (position < length) {
                    chunkLength = data[position].code
                } else {
                    return table
                }
            } else {
                table[index++] = decoded
                position += chunkLength
                if (position < length) {
                    chunkLength = data[position].code
                    continue@outer
                }
                data = ""
                length = data.length
                chunkLength = 'J'.code
                position = -1
            }
            key = 94
            position++
            chunk = data.substring(position, position + chunkLength)
            secondPart = true
        }
    }
}

/**
 * A one-character string gets an extra XOR with 7 before decoding, so 'A' (65) becomes 70; longer
 * strings pass through unchanged.
 */
private fun String.toCharArray(): CharArray {
    val s = (this as java.lang.String).toCharArray()
    if (!(s.size == 1))
        return s

    s[0] = (s[0].code xor 7).toChar()
    return s
}

private fun decodeString(key: Int, charArray: CharArray): String {
    val s = charArray
    var i = 0
    while (i < s.size) {
        // The key is mixed with one of seven constants chosen by position modulo 7. For example,
        // key 55 at i=0 gives 55 xor 79 = 120, and that character is XORed with 120.
        s[i] = (s[i].code xor (key xor when (i % 7) {
            0 -> 79
            1 -> 99
            2 -> 46
            3 -> 8
            4 -> 118
            5 -> 46
            else -> 7
        })).toChar()
        i++
    }
    // intern returns the shared canonical instance, so equal decoded strings are one object.
    return (String(s) as java.lang.String).intern()
}
