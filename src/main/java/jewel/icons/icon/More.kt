/*
 * Builds a 24 by 24 image of three stacked dots once, then returns the cached instance. The getter
 * draws three separate filled paths and names the image from the file's string table. That table
 * is built when the file is initialized, by chaining unmask and decode over length-prefixed chunks
 * of the literal. The helpers, table and cache are all private to this file.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

/**
 * Later reads skip building. The cached value lives outside the receiver and is shared by every
 * Icon.
 */
public val Icon.More: ImageVector
    get() {
        if (cachedMore != null) {
            return cachedMore!!
        }
        cachedMore =
            ImageVector.Builder(
                    name = strings[0],
                    defaultWidth = 24.0.dp,
                    defaultHeight = 24.0.dp,
                    viewportWidth = 24f,
                    viewportHeight = 24f
                )
                .apply {
                    // Each dot is a circle of radius 2 centred on x = 12, at y = 5, 12 and 19.
                    // This leaves a 3-unit gap between dots (7 to 10, and 14 to 17).
                    path(
                        fill = SolidColor(Color(0xFF19191C)),
                        fillAlpha = 1f,
                        stroke = null,
                        strokeAlpha = 1f,
                        strokeLineWidth = 0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4f,
                        pathFillType = PathFillType.NonZero
                    ) {
                        // Four cubic curves draw the circle, one per quarter. Their control points
                        // sit 1.1046 from the end points, about 0.55 of the radius 2, which is the
                        // usual cubic fit to a quarter circle.
                        moveTo(12f, 7f)
                        curveTo(13.1046f, 7f, 14f, 6.1046f, 14f, 5f)
                        curveTo(14f, 3.8954f, 13.1046f, 3f, 12f, 3f)
                        curveTo(10.8954f, 3f, 10f, 3.8954f, 10f, 5f)
                        curveTo(10f, 6.1046f, 10.8954f, 7f, 12f, 7f)
                        close()
                    }
                    // The same circle, shifted down by 7.
                    path(
                        fill = SolidColor(Color(0xFF19191C)),
                        fillAlpha = 1f,
                        stroke = null,
                        strokeAlpha = 1f,
                        strokeLineWidth = 0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4f,
                        pathFillType = PathFillType.NonZero
                    ) {
                        moveTo(12f, 14f)
                        curveTo(13.1046f, 14f, 14f, 13.1046f, 14f, 12f)
                        curveTo(14f, 10.8954f, 13.1046f, 10f, 12f, 10f)
                        curveTo(10.8954f, 10f, 10f, 10.8954f, 10f, 12f)
                        curveTo(10f, 13.1046f, 10.8954f, 14f, 12f, 14f)
                        close()
                    }
                    path(
                        fill = SolidColor(Color(0xFF19191C)),
                        fillAlpha = 1f,
                        stroke = null,
                        strokeAlpha = 1f,
                        strokeLineWidth = 0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4f,
                        pathFillType = PathFillType.NonZero
                    ) {
                        // The bottom dot, shifted down a further 7.
                        moveTo(12f, 21f)
                        curveTo(13.1046f, 21f, 14f, 20.1046f, 14f, 19f)
                        curveTo(14f, 17.8954f, 13.1046f, 17f, 12f, 17f)
                        curveTo(10.8954f, 17f, 10f, 17.8954f, 10f, 19f)
                        curveTo(10f, 20.1046f, 10.8954f, 21f, 12f, 21f)
                        close()
                    }
                }
                .build()
        return cachedMore!!
    }

private var cachedMore: ImageVector? = null

// String table decoded from length-prefixed chunks of the encoded literal.
private val strings: Array<String> = run {
    // Holds the decoded strings in chunk order; index advances once per chunk.
    val result = arrayOfNulls<String>(2)
    var index = 0
    val encoded = ""
    // When the literal is empty, the table becomes two empty strings and neither unmask nor decode
    // runs.
    if (encoded.isEmpty()) return@run Array(2) { "" }
    val length = encoded.length
    // The first chunk is four chars long. Later chunk lengths come from the char code stored right
    // after each chunk.
    var chunkLength = 4
    var offset = -1
    while (true) {
        offset++
        result[index++] = decode(5, unmask(encoded.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) {
            break
        }
        // A length char's code becomes the next chunk size; for example, a char with code 5 makes
        // the next substring five chars long.
        chunkLength = encoded[offset].code
    }
    @Suppress("UNCHECKED_CAST")
    result as Array<String>
}

private fun unmask(s: String): CharArray {
    val chars = s.toCharArray()
    // A single-char chunk is XORed with a fixed constant; longer chunks are left as they are.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x39).toChar()
    }
    return chars
}

private fun decode(seed: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val key = when (i % 7) {
            0 -> 103
            1 -> 93
            2 -> 6
            3 -> 11
            4 -> 64
            5 -> 102
            else -> 57
        }
        // Each char is XORed with the seed combined with a key picked by position modulo 7, so
        // chars 0 and 7 share a key.
        chars[i] = (chars[i].code xor (seed xor key)).toChar()
    }
    // Interning makes equal decoded names share one String instance.
    return String(chars).intern()
}
