/*
 * Renders a boolean setting as a toggle next to a clickable label, optionally with an inline help
 * placeholder in the label and an indented description column, all inside a Field. The overload
 * taking a plain description string wraps it in DescriptionEntry and delegates to the full
 * overload. Strings used as inline-content ids are read from a table filled at file load by
 * decodePart, which splits length-prefixed chunks and hands each to decodeString.
 */
package compose.components.form

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.sp
import compose.components.decorations.AlignableByBaseline
import jewel.Label
import jewel.Toggle
import jewel.getUnit

// String table decoded from two length-prefixed encoded blocks.
private val strings: Array<String> = Array(10) { "" }.also {
    // The slot index returned by the first block becomes the start of the second, so the second
    // block's strings follow the first block's in the table.
    val next = decodePart("", 112, 8, it, 0)
    decodePart("", 27, 30, it, next)
}

// Each chunk after the first is preceded by a char holding its length.
private fun decodePart(data: String, key: Int, firstLength: Int, into: Array<String>, start: Int): Int {
    // count is the next free slot in into, and the returned count tells the caller where to
    // continue.
    var count = start
    var length = firstLength
    // Starting at -1 makes the increment at the top of the loop land on index 0 for the first
    // chunk, and on the char after each length prefix for later chunks.
    var position = -1
    if (data.isEmpty()) return count
    while (true) {
        position++
        into[count++] = decodeString(key, data.substring(position, position + length))
        position += length
        if (position >= data.length) return count
        // With firstLength 8, the first chunk is data[0..8), data[8] holds the next length, and
        // the loop then reads the next chunk from index 9.
        length = data[position].code
    }
}

private fun decodeString(key: Int, encoded: String): String {
    val chars = encoded.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x74).toChar()
    }
    // Each char is XORed with key XOR a mask picked by index % 7, so the mask sequence repeats
    // every seven chars and index 7 reuses index 0's mask.
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 49
            1 -> 52
            2 -> 106
            3 -> 34
            4 -> 8
            5 -> 115
            else -> 116
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // intern returns the pooled instance, so equal decoded strings share one object.
    return String(chars).intern()
}

/**
 * description is required here, so calls passing a String description resolve to this overload,
 * with help icon parameters left null.
 */
@Composable
fun BooleanPreference(
    text: String,
    value: Boolean,
    onChange: (Boolean) -> Unit,
    paddings: PaddingValues = DefaultFieldPaddings,
    description: String,
) = BooleanPreference(
    text = text,
    value = value,
    onChange = onChange,
    paddings = paddings,
    description = { DescriptionEntry(description) }
)

@Composable
fun BooleanPreference(
    text: String,
    value: Boolean,
    onChange: (Boolean) -> Unit,
    paddings: PaddingValues = DefaultFieldPaddings,
    helpDescription: String? = null,
    helpContent: (@Composable () -> Unit)? = null,
    description: (@Composable ColumnScope.() -> Unit)? = null,
) {
    val contextHelpInlineContentId = strings[6]

    // remember has no keys, so the map and the lambda capturing helpContent and helpDescription
    // are built once and kept across recompositions.
    val inlineContent = remember {
        mutableStateMapOf(
            contextHelpInlineContentId to InlineTextContent(
                Placeholder(
                    ContextHelpSize.value.sp,
                    ContextHelpSize.value.sp,
                    PlaceholderVerticalAlign.TextCenter
                )
            ) { _ ->
                if (helpContent != null) {
                    ContextHelp(
                        contentDescription = helpDescription ?: "",
                        helpContent = { helpContent() }
                    )
                }
            }
        )
    }

    val label = buildAnnotatedString {
        append(text)
        // The space and inline placeholder are appended only when helpContent is given; otherwise
        // the label is just text.
        if (helpContent != null) {
            append(" ")
            appendInlineContent(strings[5])
        }
    }

    Field(
        description = description?.let { {
            Column(
                modifier = Modifier.padding(start = 4.getUnit()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                content = it,
            )
        } },
        paddings = paddings,
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            AlignableByBaseline {
                Toggle(value, onChange)
            }

            Spacer(Modifier.width(1.getUnit()))

            // Keyed on onChange and value so the lambda is rebuilt when either changes. For
            // example, with value true a click calls onChange(false).
            val onClick = remember(onChange, value) {
                {
                    onChange(!value)
                }
            }

            Label(
                text = label,
                modifier = Modifier
                    .clickable(onClick = onClick)
                    .pointerHoverIcon(PointerIcon.Hand)
                    .alignByBaseline(),
                inlineContent = inlineContent
            )
        }
    }
}
