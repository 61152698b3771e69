/*
 * Builds a 24×24 dp vector icon and caches it in a private nullable field on first access. It
 * draws two filled rectangles with nonzero fill: a full square and an L-shaped strip that wraps
 * its lower-left side with a 2-unit gap. The name is read from a decoded string table filled
 * during file initialization.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

// Encoded string table; index 0 holds the vector name.
private val copyStrings: Array<String> = decodeCopyStrings()

val Icon.Copy: ImageVector
    get() {
        // Reuses the vector cached by an earlier call; the field is non-null here, so the !!
        // cannot throw.
        if (cachedCopy != null) {
            return cachedCopy!!
        }
        // The assignment happens before the return below, which is why that return's !! holds.
        cachedCopy = ImageVector.Builder(
            name = copyStrings[0],
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
        ).apply {
            // The square runs from (9,5) to (19,15), 10 units per side.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = NonZero,
            ) {
                moveTo(19.0f, 5.0f)
                horizontalLineTo(9.0f)
                verticalLineTo(15.0f)
                horizontalLineTo(19.0f)
                verticalLineTo(5.0f)
                close()
            }
            // The L is 2 units thick: the vertical bar spans x 5–7 and y 9–19, and the bottom bar
            // spans y 17–19 and reaches x 15.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = NonZero,
            ) {
                moveTo(5.0f, 9.0f)
                horizontalLineTo(7.0f)
                verticalLineTo(17.0f)
                horizontalLineTo(15.0f)
                verticalLineTo(19.0f)
                horizontalLineTo(5.0f)
                verticalLineTo(9.0f)
                close()
            }
        }.build()
        return cachedCopy!!
    }

/**
 * Written once by the Copy getter and read on every later access.
 */
private var cachedCopy: ImageVector? = null

// Splits the encoded table into length-prefixed chunks and decodes each one.
@Suppress("UNCHECKED_CAST")
private fun decodeCopyStrings(): Array<String> {
    val strings = arrayOfNulls<String>(2)
    var index = 0
    val data = ""
    val length = "".length
    // A zero length skips all parsing and yields two empty entries.
    if (length == 0) return Array(2) { "" }
    var chunkLength = 4
    var offset = -1
    while (true) {
        offset++
        strings[index++] = unmaskCopy(25, prepareCopy(data.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) {
            break
        }
        chunkLength = data[offset].code
    }
    return strings as Array<String>
}

private fun prepareCopy(value: String): CharArray {
    val chars = value.toCharArray()
    // Single-character values get a second XOR with a fixed byte before unmasking; the call
    // indexes chars[0], so the input must have at least one char.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x7f).toChar()
    }
    return chars
}

private fun unmaskCopy(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 13
            1 -> 95
            2 -> 52
            3 -> 102
            4 -> 17
            5 -> 81
            else -> 127
        }
        // XOR is applied per position, so it only changes char codes and never the string's
        // length.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    // Interning returns the pool's canonical String, so repeated equal results share storage.
    return String(chars).intern()
}
