package compose.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import jewel.Button
import org.tinylog.kotlin.Logger
import org.xnap.commons.i18n.I18n

/**
 * Content of the item presented in the UI. Renders the button that opens the delete-all confirmation.
 *
 * @param i18n Instance of [I18n] for resolving the string translations
 * @param confirmDeleteAllState State of the dialog
 */
class LeftoverIDEDirectoriesFooter(private val i18n: I18n, private val confirmDeleteAllState: MutableState<Boolean>) {

    @Composable
    operator fun invoke() {
        Button(
            textContent = i18n.tr(labels[1]),
            onClick = remember(confirmDeleteAllState) {
                {
                    Logger.debug(ConfirmDeleteAllMessages.debugMessage)
                    confirmDeleteAllState.value = true
                }
            },
            primary = true,
        )
    }
}

private object ConfirmDeleteAllMessages {
    val debugMessage: String = decodeDebugMessage(42, prepareDebugMessage(""))
}

/**
 * Strings of the button, unpacked and decoded when the file is loaded
 */
private val labels: Array<String> = unpackLabels()

// The packed text holds the encoded strings one after another, each preceded by its length as a char
private fun unpackLabels(): Array<String> {
    val packed = ""
    val length = packed.length
    val result = arrayOfNulls<String>(3)
    var count = 0
    var chunkLength = '"'.code
    var start = -1
    result.fill("")
    while (packed.isNotEmpty()) {
        start++
        result[count++] = decodeLabel(33, prepareLabel(packed.substring(start, start + chunkLength)))
        start += chunkLength
        if (start >= length) {
            break
        }
        chunkLength = packed[start].code
    }
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

private fun prepareLabel(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x11).toChar()
    }
    return chars
}

private fun decodeLabel(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 57
            1 -> 31
            2 -> 73
            3 -> 73
            4 -> 25
            5 -> 44
            else -> 17
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

private fun prepareDebugMessage(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x2f).toChar()
    }
    return chars
}

private fun decodeDebugMessage(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 73
            1 -> 11
            2 -> 46
            3 -> 75
            4 -> 119
            5 -> 102
            else -> 47
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
