/*
 * Shows a settings-row link whose click launches a GlobalScope coroutine that asks the statistics
 * manager to open the event log. The label is I18n's translation of an entry in a companion table,
 * which is built once by splitting length-prefixed chunks and XOR-decoding each one.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.LinkButton
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

internal class EventLogRowContent(
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager
) {

    @Composable
    operator fun invoke(scope: RowScope) = with(scope) {
        LinkButton(
            text = i18n.tr(STRINGS[0]),
            onClick = { GlobalScope.launch { statisticsManager.openEventLog() } }
        )
    }

    private companion object {
        // Encoded string table; every chunk after the first is preceded by its length
        val STRINGS = decodeStringTable("", 3, 23, 65, 0xf, intArrayOf(52, 19, 86, 39, 92, 80, 15))
    }
}

/**
 * After the first chunk of firstLength chars, each chunk's length is the code of the char just
 * before it. For example, a 23-char chunk at 0 leaves index 23, which is read as the next length,
 * and then index++ skips past it.
 */
private fun decodeStringTable(
    data: String,
    size: Int,
    firstLength: Int,
    key: Int,
    singleCharMask: Int,
    cycle: IntArray
): Array<String> {
    val table = Array(size) { "" }
    var count = 0
    var length = firstLength
    var index = -1
    while (data.isNotEmpty()) {
        index++
        table[count++] = decodeString(key, singleCharMask, cycle, data.substring(index, index + length))
        index += length
        if (index >= data.length) break
        length = data[index].code
    }
    return table
}

private fun decodeString(key: Int, singleCharMask: Int, cycle: IntArray, chunk: String): String {
    val chars = chunk.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor singleCharMask).toChar()
    }
    for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor cycle[i % cycle.size])).toChar()
    }
    return String(chars).intern()
}
