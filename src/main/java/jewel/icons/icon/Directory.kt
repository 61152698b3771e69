/*
 * Defines the 24 by 24 dp icon exposed as Icon.Directory. The ImageVector is built on the first
 * read and kept in a file-level variable. Its name is entry 0 of a string table that is filled
 * once, when the file is initialised, by cutting a packed string into pieces and passing each
 * piece through flipSingleChar and then unmask.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import jewel.icons.Icon

/**
 * Null until Icon.Directory is first read; after that, every read returns this same instance.
 */
private var _directory: ImageVector? = null

// Packed string table: each entry is preceded by a char holding its length.
private val strings: Array<String> = run {
    val packed = ""
    val table = arrayOfNulls<String>(2)
    if (packed.isEmpty()) return@run Array(2) { "" }
    var index = 0
    // The first entry's length is set here rather than read from a prefix char; only later entries
    // take their length from packed.
    var length = 9
    // Starting at -1 makes the increment at the loop's top land on 0 for the first entry, and step
    // past the length char for each later one.
    var offset = -1
    while (true) {
        offset++
        table[index++] = unmask(100, flipSingleChar(packed.substring(offset, offset + length)))
        offset += length
        if (offset >= packed.length) {
            break
        }
        // The char's code is the next entry's length; for example, a char with code 5 makes the
        // next substring five chars long.
        length = packed[offset].code
    }
    @Suppress("UNCHECKED_CAST")
    table as Array<String>
}

public val Icon.Directory: ImageVector
    get() {
        if (_directory != null) {
            return _directory!!
        }
        // The Builder maps the 24-unit viewport onto 24 dp, so one path unit is one dp.
        _directory = Builder(
            name = strings[0],
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
        ).apply {
            // With a single closed subpath, EvenOdd fills the same area NonZero would.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = Butt,
                strokeLineJoin = Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.EvenOdd,
            ) {
                // One closed outline runs from (10.5, 6) left to x 4, down to y 17, round to the
                // bottom edge, across to x 18, round and up to y 9, left to x 12, then diagonally
                // back to the start.
                moveTo(10.5f, 6.0f)
                horizontalLineTo(4.0f)
                verticalLineTo(17.0f)
                // 1.1046 is 2 × 0.5523, the usual cubic approximation of a quarter circle, so this
                // corner is rounded with radius 2.
                curveTo(4.0f, 18.1046f, 4.8954f, 19.0f, 6.0f, 19.0f)
                horizontalLineTo(18.0f)
                curveTo(19.1046f, 19.0f, 20.0f, 18.1046f, 20.0f, 17.0f)
                verticalLineTo(9.0f)
                horizontalLineTo(12.0f)
                lineTo(10.5f, 6.0f)
                close()
            }
        }.build()

        return _directory!!
    }

// A single-char entry is additionally flipped before unmasking.
private fun flipSingleChar(text: String): CharArray {
    val chars = text.toCharArray()
    // Only one-char text gets this extra XOR with 2; longer text passes through unchanged.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 2).toChar()
    }
    return chars
}

// XORs each char with the key combined with a mask cycling over seven values.
private fun unmask(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every seven chars, so index 9 uses the same mask as index 2.
        val mask = when (index % 7) {
            0 -> 127
            1 -> 6
            2 -> 112
            3 -> 59
            4 -> 38
            5 -> 74
            else -> 2
        }
        // Each char is XORed with key xor mask; because XOR is its own inverse, applying the same
        // key and mask again restores the input.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // intern() makes equal results share one String instance from the JVM pool.
    return String(chars).intern()
}
