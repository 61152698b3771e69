/*
 * Draws the settings icon with a label produced by tra. A three-entry string table is decoded once
 * at load, using the same length-prefixed XOR scheme as the menu strings. It supplies the message
 * key and one Pair argument, which are passed to tra with the held I18n instance and two size
 * units.
 */
package views

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.i18n.tra
import jewel.getUnit
import jewel.icons.Icon
import jewel.icons.icon.Settings
import org.xnap.commons.i18n.I18n

// Encoded strings, decoded once when this file is loaded
private val labelStrings: Array<String> = run {
    val packed = ""
    val decoded = Array(3) { "" }
    var index = 0
    // The first chunk length is fixed here. Later lengths come from the character before each
    // chunk.
    var chunkLength = '\u0007'.code
    var offset = -1
    while (packed.isNotEmpty()) {
        offset++
        decoded[index++] = decodeLabelString(87, prepareLabelChars(packed.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= packed.length) break
        chunkLength = packed[offset].code
    }
    decoded
}

/**
 * Keeps the I18n instance so the label is produced again on every composition.
 */
internal class SettingsIconContent(private val i18n: I18n) {

    @Composable
    operator fun invoke() {
        jewel.Icon(
            Icon.Settings,
            tra(i18n, labelStrings[2], labelStrings[0] to labelStrings[1]),
            getUnit(2.25),
            getUnit(3)
        )
    }
}

private fun prepareLabelChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        // One-character chunks are XORed with 0x2f before the shared decoding.
        chars[0] = (chars[0].code xor 0x2f).toChar()
    }
    return chars
}

private fun decodeLabelString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 75
            1 -> 95
            2 -> 55
            3 -> 106
            4 -> 120
            5 -> 25
            else -> 47
        }
        // Key 87 is combined with a mask repeating every seven positions; for example, index 0
        // uses 87 xor 75 = 28.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
