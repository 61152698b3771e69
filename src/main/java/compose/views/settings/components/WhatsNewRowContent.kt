/*
 * Shows a settings-row link that navigates to the TestWhatsNew screen through the navigator. Its
 * label is I18n's translation of entry 2 of a companion string table, which is decoded once when
 * the companion initializes, using this file's own private decoders below.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.components.LinkButton
import compose.navigation.Navigator
import navigation.Screen
import org.xnap.commons.i18n.I18n

internal class WhatsNewRowContent(private val i18n: I18n, private val navigator: Navigator) {

    @Composable
    operator fun invoke(scope: RowScope) = scope.run {
        LinkButton(
            text = i18n.tr(STRINGS[2]),
            onClick = { navigator.navigate(Screen.TestWhatsNew()) }
        )
    }

    private companion object {
        // Encoded string table; every chunk after the first is preceded by its length
        val STRINGS = decodeStringTable("", 3, 27, 100, 0x58, intArrayOf(127, 56, 96, 88, 83, 116, 88))
    }
}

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

/**
 * Every char is XORed with key xor cycle[i mod cycle size], and a one-char chunk is first XORed
 * with singleCharMask as well. intern() returns the pooled copy, so equal results share one
 * instance.
 */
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
