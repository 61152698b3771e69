/*
 * Draws the header of the tools column and a hide button bound to a hotkey. The header shows the
 * count of ready-to-install tools and a new flag, and it shows indicators only while the available
 * tools are hidden. The button's tooltip and caption come from tables that decodeStrings unpacks
 * (with toChars and decodeChars) when the top-level values are set up. They then go through
 * I18n.tr.
 */
package components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import compose.jewel.BoxWithHotkey
import compose.navigation.hideAvailableTools
import org.xnap.commons.i18n.I18n

/**
 * Index 0 and index 2 are the two tooltip labels, chosen by visibility below.
 */
private val hotkeyLabels: Array<String> =
    decodeStrings("", '\u0014', 3, 1, 0x54, intArrayOf(36, 117, 101, 10, 6, 56, 84))

private val hideButtonLabels: Array<String> =
    decodeStrings("", '\t', 2, 104, 0x4a, intArrayOf(75, 48, 32, 79, 33, 118, 74))

// Splits the packed table into entries, each one preceded by its length as a char, and decodes them.
@Suppress("UNCHECKED_CAST")
private fun decodeStrings(
    packed: String,
    firstLength: Char,
    count: Int,
    key: Int,
    singleCharMask: Int,
    table: IntArray
): Array<String> {
    // Every slot is filled with an empty string first, so the unchecked cast returns no nulls. The
    // count must be at least the number of entries, or index overflows the array.
    val result = arrayOfNulls<String>(count)
    var index = 0
    var length = firstLength.code
    var offset = -1
    result.fill("")
    while (packed.isNotEmpty()) {
        offset++
        result[index++] = decodeChars(key, table, toChars(packed.substring(offset, offset + length), singleCharMask))
        offset += length
        if (offset >= packed.length) {
            break
        }
        length = packed[offset].code
    }
    return result as Array<String>
}

/**
 * Only single-character entries get the extra XOR with singleCharMask before the shared decoding.
 */
private fun toChars(value: String, singleCharMask: Int): CharArray {
    val chars = value.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor singleCharMask).toChar()
    }
    return chars
}

private fun decodeChars(key: Int, table: IntArray, chars: CharArray): String {
    for (position in chars.indices) {
        // The table repeats every 7 positions, so position 9 uses table[2] XORed with key.
        chars[position] = (chars[position].code xor (key xor table[position % 7])).toChar()
    }
    return String(chars).intern()
}

internal class ToolsListColumnContent(
    private val readyToInstallTools: List<ApplicationManagerModelRemoteEntryModel>,
    private val anyUnseenFreshTools: Boolean,
    private val resolvedAvailableToolsVisibility: State<Boolean>,
    private val i18n: I18n,
    private val onHide: () -> Unit
) {
    @Composable
    operator fun invoke() {
        ColumnHeader(
            count = readyToInstallTools.size,
            displayIndicators = !resolvedAvailableToolsVisibility.value,
            new = anyUnseenFreshTools
        ) {
            BoxWithHotkey(
                hotkey = hideAvailableTools,
                tooltip = if (resolvedAvailableToolsVisibility.value) {
                    i18n.tr(hotkeyLabels[0])
                } else {
                    i18n.tr(hotkeyLabels[2])
                },
            action = onHide
            ) {
                Text(i18n.tr(hideButtonLabels[0]))
            }
        }
    }
}
