/*
 * Defines the 24 by 24 dp icon exposed as Icon.Documentation, filled in one colour. The
 * ImageVector is built on the first read and then reused. The geometry is one path with three
 * closed subpaths: an outer outline and two inner shapes drawn in the opposite direction, which
 * NonZero filling leaves empty. The name comes from entry 0 of a string table that is decoded
 * once, when the file is initialised.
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
 * Null until Icon.Documentation is first read; after that, every read returns this same instance.
 */
private var _documentation: ImageVector? = null

// Packed string table: each entry is preceded by a char holding its length.
private val strings: Array<String> = run {
    val packed = ""
    val table = arrayOfNulls<String>(2)
    if (packed.isEmpty()) return@run Array(2) { "" }
    var index = 0
    // The first entry's length is fixed here; each later entry's length is the code of the char
    // just before it in packed.
    var length = 13
    // Starting at -1 makes the increment at the loop's top land on 0 for the first entry, and step
    // past the length char for each later one.
    var offset = -1
    while (true) {
        offset++
        table[index++] = unmask(59, flipSingleChar(packed.substring(offset, offset + length)))
        // offset now points at the char right after the entry, which is either the end of packed
        // or the next length prefix.
        offset += length
        if (offset >= packed.length) {
            break
        }
        length = packed[offset].code
    }
    @Suppress("UNCHECKED_CAST")
    table as Array<String>
}

public val Icon.Documentation: ImageVector
    get() {
        if (_documentation != null) {
            return _documentation!!
        }
        // The Builder maps the 24-unit viewport onto 24 dp, so path coordinates are dp values.
        _documentation = Builder(
            name = strings[0],
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
        ).apply {
            // NonZero counts winding direction: the outer outline and the two inner subpaths run
            // in opposite directions, so the inner areas end up unfilled.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = Butt,
                strokeLineJoin = Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero,
            ) {
                // The outer outline runs left along the top from (17.625, 3), down to y 8 and then
                // out to x 3, along a rounded bottom, up the notch at x 14 to y 17, and back to
                // the start along the right side at x 21.
                moveTo(17.625f, 3.0001f)
                lineTo(10.0f, 2.9971f)
                verticalLineTo(7.9971f)
                lineTo(3.0f, 8.0001f)
                verticalLineTo(19.9571f)
                curveTo(3.0f, 21.0855f, 4.029f, 22.0001f, 5.2984f, 22.0001f)
                horizontalLineTo(12.0079f)
                curveTo(13.2462f, 22.0001f, 14.0f, 21.1008f, 14.0f, 20.0001f)
                verticalLineTo(17.0001f)
                horizontalLineTo(18.7466f)
                curveTo(19.9911f, 17.0001f, 21.0f, 16.1034f, 21.0f, 14.9971f)
                verticalLineTo(6.0001f)
                lineTo(17.625f, 3.0001f)
                close()
                // This subpath traces the lower-left hole, which runs from (12, 20) left along the
                // bottom, up to y 10, right to x 10, and then down and round to (12, 17).
                moveTo(12.0f, 20.0001f)
                lineTo(5.0f, 19.9571f)
                verticalLineTo(9.9971f)
                horizontalLineTo(10.0f)
                verticalLineTo(14.9971f)
                curveTo(10.0f, 16.1016f, 10.7574f, 17.0001f, 12.0f, 17.0001f)
                verticalLineTo(20.0001f)
                close()
                // This subpath traces the upper-right hole, the area x 12 to 19 and y 5 to 15,
                // with its top-right corner stepped at (15.375, 8).
                moveTo(15.375f, 5.0001f)
                verticalLineTo(8.0001f)
                horizontalLineTo(19.0f)
                verticalLineTo(15.0001f)
                horizontalLineTo(12.0f)
                verticalLineTo(5.0001f)
                horizontalLineTo(15.375f)
                close()
            }
        }.build()

        return _documentation!!
    }

// A single-char entry is additionally flipped before unmasking.
private fun flipSingleChar(text: String): CharArray {
    val chars = text.toCharArray()
    // Only one-char text gets this extra XOR with 0x22; longer text passes through unchanged.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x22).toChar()
    }
    return chars
}

// XORs each char with the key combined with a mask cycling over seven values.
private fun unmask(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask cycles with period seven, so index 8 reuses the mask of index 1.
        val mask = when (index % 7) {
            0 -> 7
            1 -> 43
            2 -> 69
            3 -> 4
            4 -> 55
            5 -> 108
            else -> 34
        }
        // XOR with key xor mask is its own inverse, so running the same key and mask over the
        // output gives back the input.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // intern() makes equal results share one pooled String instance.
    return String(chars).intern()
}
