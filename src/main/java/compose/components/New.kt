/*
 * Provides two composables that mark new features: NewLabel, a small themed surface holding padded
 * text, and NewIndicator, a filled round dot. Both take their fill from NEW_INDICATOR_BACKGROUND,
 * and the label also takes NEW_INDICATOR_CONTENT_COLOR and body2 text. The label's default text is
 * the first entry of a private string table, built once on first use and passed through the
 * current LocalI18n translator.
 */
package compose.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.demo.LocalI18n
import jewel.unit
import unnamed.NEW_INDICATOR_BACKGROUND
import unnamed.NEW_INDICATOR_CONTENT_COLOR

// Encoded string table, decoded once when the file is first used
private val strings: Array<String> = run {
    val result = arrayOfNulls<String>(5)
    var count = 0
    var key = 62
    var data = ""
    if (data.isEmpty()) return@run Array(5) { "" }
    var chunk = '\u0003'.code
    var pos = -1
    var secondPart = false
    while (true) {
        pos++
        result[count++] = decode(key, toScrambledChars(data.substring(pos, pos + chunk)))
        pos += chunk
        if (pos < data.length) {
            chunk = data[pos].code
            continue
        }
        if (secondPart) {
            break
        }
        secondPart = true
        key = 91
        data = ""
        chunk = '\u000b'.code
        pos = -1
    }
    result.requireNoNulls()
}

/**
 * Only a single-char chunk is changed, by XORing that char with 0x3f before decode; longer chunks
 * pass through as they are.
 */
private fun toScrambledChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x3f).toChar()
    }
    return chars
}

/**
 * Each char is XORed with key xor a mask picked by index mod 7, so the mask pattern repeats every
 * seven chars; for example, index 8 gives 8 mod 7 = 1 and uses mask 38. The chars are changed in
 * place and the result is interned.
 */
private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 21
            1 -> 38
            2 -> 23
            3 -> 12
            4 -> 52
            5 -> 73
            else -> 63
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

/**
 * Show a small label indicating the new feature to the user.
 *
 * @param text String value to show in the label.
 */
@Composable
fun NewLabel(
    modifier: Modifier = Modifier,
    text: String = LocalI18n.current.tr(strings[0]),
) {
    // Surface provides the content color, which Text picks up by default, so the text needs no
    // color of its own.
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.small,
        color = NEW_INDICATOR_BACKGROUND.current(),
        contentColor = NEW_INDICATOR_CONTENT_COLOR.current(),
    ) {
        // Sets body2 as the ambient text style, so Text uses it without a style argument.
        CompositionLocalProvider(
            LocalTextStyle provides MaterialTheme.typography.body2,
        ) {
            Text(
                text = text,
                modifier = Modifier.padding(
                    horizontal = 0.75.unit,
                    vertical = 0.25.unit,
                ),
            )
        }
    }
}

/**
 * The indicator will present as a small circle (dot) with a color background.
 *
 * @param modifier Modifier to be applied.
 */
@Composable
fun NewIndicator(modifier: Modifier = Modifier) {
    // A 1.unit square with 50 percent corners is drawn as a circle; the content lambda is empty
    // because only the fill is shown.
    Surface(
        modifier = modifier.size(1.unit),
        shape = MaterialTheme.shapes.small.copy(CornerSize(50)),
        color = NEW_INDICATOR_BACKGROUND.current(),
    ) {}
}
