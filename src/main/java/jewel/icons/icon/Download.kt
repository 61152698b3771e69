/*
 * Defines the 24 by 24 dp icon exposed as Icon.Download. The ImageVector is built lazily on the
 * first read and cached. It is drawn as one filled path made of two separate closed shapes: a
 * downward-pointing triangle and a horizontal bar beneath it. The name is entry 0 of a string
 * table that is decoded once, when the file is initialised.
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
 * Null until Icon.Download is first read; after that, every read returns this same instance.
 */
private var _download: ImageVector? = null

// Packed string table: each entry is preceded by a char holding its length.
private val strings: Array<String> = run {
    val packed = ""
    val table = arrayOfNulls<String>(2)
    if (packed.isEmpty()) return@run Array(2) { "" }
    var index = 0
    // The first entry's length is fixed here; later lengths are read from the prefix char that
    // comes before each entry.
    var length = 8
    // Starting at -1 makes the increment at the loop's top land on 0 first, and later step over
    // each length char.
    var offset = -1
    while (true) {
        offset++
        table[index++] = unmask(89, flipSingleChar(packed.substring(offset, offset + length)))
        offset += length
        // The loop ends as soon as an entry reaches or passes the end of packed, so packed must
        // not end with a length char.
        if (offset >= packed.length) {
            break
        }
        length = packed[offset].code
    }
    @Suppress("UNCHECKED_CAST")
    table as Array<String>
}

public val Icon.Download: ImageVector
    get() {
        if (_download != null) {
            return _download!!
        }
        // The Builder maps the 24-unit viewport onto 24 dp.
        _download = Builder(
            name = strings[0],
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
        ).apply {
            // The two subpaths do not overlap, so EvenOdd and NonZero would fill the same area.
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
                // The triangle has its apex at (11.97, 14) and a top edge from x 3.97 to 19.97 at
                // y 5, so it is 16 units wide and 9 tall.
                moveTo(11.9727f, 14.0f)
                lineTo(3.9727f, 5.0f)
                horizontalLineTo(19.9727f)
                lineTo(11.9727f, 14.0f)
                close()
                // The bar spans y 17 to 19 and x 4 to 20; its right edge slants slightly, from x
                // 19.9997 at the top to x 19.9727 at the bottom.
                moveTo(19.9727f, 19.0f)
                horizontalLineTo(3.9997f)
                verticalLineTo(17.0f)
                horizontalLineTo(19.9997f)
                lineTo(19.9727f, 19.0f)
                close()
            }
        }.build()

        return _download!!
    }

// A single-char entry is additionally flipped before unmasking.
private fun flipSingleChar(text: String): CharArray {
    val chars = text.toCharArray()
    // Only one-char text gets this extra XOR with 0x37.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x37).toChar()
    }
    return chars
}

// XORs each char with the key combined with a mask cycling over seven values.
private fun unmask(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every seven chars, so index 7 uses the same mask as index 0.
        val mask = when (index % 7) {
            0 -> 1
            1 -> 94
            2 -> 109
            3 -> 92
            4 -> 50
            5 -> 54
            else -> 55
        }
        // XORing with key xor mask is its own inverse, so applying it twice returns the original
        // char.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // intern() returns the pooled instance for equal strings.
    return String(chars).intern()
}
