/*
 * Draws a column header row: the caller's content, then a count label that fades in and out, then
 * a small primary-colored dot with a translated tooltip. The tooltip's key comes from a string
 * table built lazily on first use. decodeSegments fills that table by cutting length-prefixed
 * segments, and each one passes through prepareChars and then decodeString. The count and the dot
 * share the displayIndicators switch, and the dot also needs new to be true.
 */
package components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.decorations.FadeInOut
import compose.components.decorations.SecondaryText
import compose.jewel.TooltipArea
import jewel.unit

// Encoded string table; loaded on first use.
private val tooltipStrings: Array<String> by lazy {
    val strings = ArrayList<String>(8)
    decodeSegments("", 50, 32, strings)
    decodeSegments("", 28, 48, strings)
    // If no segment was produced, the table falls back to six entries so that the lookup of index
    // 5 in ColumnHeader stays in range.
    strings.toTypedArray().let { if (it.isEmpty()) Array(6) { "" } else it }
}

// Splits an encoded literal into length-prefixed segments and decodes each one with the given key.
private fun decodeSegments(encoded: String, firstLength: Int, key: Int, out: MutableList<String>) {
    var length = firstLength
    // Starting at -1 lets each pass begin with pos++. On the first pass that lands on 0, and on
    // later passes it skips the length-prefix character that was just read.
    var pos = -1
    while (encoded.isNotEmpty()) {
        pos++
        out += decodeString(key, prepareChars(encoded.substring(pos, pos + length)))
        pos += length
        // Stops once no further length-prefix character remains after the segment just consumed.
        if (pos >= encoded.length) {
            return
        }
        length = encoded[pos].code
    }
}

private fun prepareChars(encoded: String): CharArray {
    val cs = encoded.toCharArray()
    // Only single-character segments get this extra xor before the shared decoding step.
    if (cs.size == 1) {
        cs[0] = (cs[0].code xor 0x30).toChar()
    }
    return cs
}

private fun decodeString(key: Int, cs: CharArray): String {
    for (index in cs.indices) {
        // The mask repeats every seven positions and is combined with key, so identical characters
        // at different positions decode differently.
        val mask = when (index % 7) {
            0 -> 71
            1 -> 34
            2 -> 93
            3 -> 76
            4 -> 87
            5 -> 78
            else -> 48
        }
        cs[index] = (cs[index].code xor (key xor mask)).toChar()
    }
    // Interning returns the canonical instance, so equal decoded strings share one object.
    return String(cs).intern()
}

@Composable
internal fun ColumnHeader(
    count: Int,
    displayIndicators: Boolean,
    modifier: Modifier = Modifier,
    new: Boolean = false,
    content: @Composable () -> Unit
) {
    val i18n = LocalI18n.current
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        content()

        // The count appears and disappears with displayIndicators alone, regardless of new.
        FadeInOut(visible = displayIndicators) {
            Row(verticalAlignment = Alignment.Top) {
                Spacer(modifier = Modifier.width(0.75.unit))
                SecondaryText(
                    text = count.toString(),
                    style = MaterialTheme.typography.subtitle2
                )
            }
        }

        // The dot shows only when indicators are enabled and the column is marked new.
        FadeInOut(visible = displayIndicators && new) {
            Row(verticalAlignment = Alignment.Top) {
                Spacer(modifier = Modifier.width(1.unit))
                TooltipArea(
                    tooltipText = i18n.tr(tooltipStrings[5]),
                    content = {
                        Box(
                            modifier = Modifier
                                .size(6.unit)
                                .background(MaterialTheme.colors.primary, CircleShape)
                        )
                    }
                )
            }
        }
    }
}
