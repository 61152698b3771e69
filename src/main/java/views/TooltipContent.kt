/*
 * Builds a tooltip row that pairs a translated label with a hotkey hint, and holds the string
 * table that supplies the label. The table is decoded once, when the file loads. decodeStringTable
 * splits each encoded block into length-prefixed segments, runs each segment through prepareChars
 * and decodeString, and stores the results in order. TooltipContent then reads slot 4 of that
 * table and passes it to i18n.tr.
 */
package views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.SecondaryText
import compose.jewel.RichTooltip
import compose.navigation.Hotkey
import jewel.getUnit
import org.xnap.commons.i18n.I18n

// Per-position keys mixed into every encoded character.
private val DECODE_KEYS = intArrayOf(33, 60, 17, 81, 34, 104, 49)

// Encoded string table, decoded when the file is loaded.
private val tooltipStrings: Array<String?> = decodeStringTable()

private fun decodeStringTable(): Array<String?> {
    val strings = arrayOfNulls<String>(8)
    var index = 0
    // Each block holds length-prefixed segments; the first segment's length is given separately.
    for ((data, firstLength, key) in listOf(Triple("", 17, 124), Triple("", 24, 6))) {
        var offset = 0
        var length = firstLength
        strings.fill("")
        while (data.isNotEmpty()) {
            strings[index++] = decodeString(key, prepareChars(data.substring(offset, offset + length)))
            offset += length
            if (offset >= data.length) break
            // Each later segment's length is the code of the single char just before it, so the
            // offset also moves past that char.
            length = data[offset].code
            offset++
        }
    }
    return strings
}

private fun prepareChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x31).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // Each char is XORed with the block key and a position key that cycles every seven chars,
        // so index 7 reuses DECODE_KEYS[0].
        chars[i] = (chars[i].code xor (key xor DECODE_KEYS[i % 7])).toChar()
    }
    return String(chars).intern()
}

@Composable
internal fun TooltipContent(i18n: I18n) {
    RichTooltip {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                text = i18n.tr(tooltipStrings[4]),
                modifier = Modifier
                    .alignByBaseline()
                    .padding(end = getUnit(1)),
            )

            SecondaryText(Hotkey.stringify(key = 27), Modifier.alignByBaseline())
        }
    }
}
