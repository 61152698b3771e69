/*
 * Builds a five-pointed star with rounded tips as a Compose ImageVector and caches it at file
 * level. Unlike the other two icons, it reads its name from slot 1 of its string table. That table
 * is filled once at class initialisation through this file's own prepareChars and decodeChars,
 * with its own seed and keys.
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

private var _favorite: ImageVector? = null

// Obfuscated string table, decoded once when the file class is loaded
private val strings: Array<String?> = run {
    val table = arrayOfNulls<String>(2)
    var index = 0
    val data = ""
    if (data.isEmpty()) return@run table.apply { fill("") }
    val length = data.length
    var chunkLength = 6
    var pos = -1
    while (true) {
        pos++
        table[index++] = decodeChars(88, prepareChars(data.substring(pos, pos + chunkLength)))
        pos += chunkLength
        if (pos >= length) break
        chunkLength = data[pos].code
    }
    table
}

public val Icon.Favorite: ImageVector
    get() {
        if (_favorite != null) return _favorite!!
        // Index 1 is the last slot of the two-slot table. Because the empty-data branch fills
        // every slot, this read is non-null as well.
        _favorite = ImageVector.Builder(
            name = strings[1]!!,
            defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
            viewportWidth = 24.0f, viewportHeight = 24.0f
        ).apply {
            // EvenOdd fill; the outline is one closed loop that does not cross itself, so it fills
            // the same as NonZero would.
            path(
                fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1.0f,
                stroke = null, strokeAlpha = 1.0f, strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt, strokeLineJoin = StrokeJoin.Miter, strokeLineMiter = 4.0f,
                pathFillType = PathFillType.EvenOdd
            ) {
                // The outline alternates outer tips and inner corners, starting just right of the
                // top tip. Each tip is rounded by two cubic curves instead of ending in a sharp
                // point.
                moveTo(12.4749f, 2.3352f)
                lineTo(14.7517f, 9.0013f)
                // The inner corners sit at y 9.0013 on both sides, then at y 13.9504, and at the
                // bottom centre (11.9995, 16.9624). The shape mirrors about x ≈ 12, for example
                // 2.2014 and 21.7986.
                horizontalLineTo(21.4987f)
                curveTo(21.7136f, 8.9984f, 21.9058f, 9.1319f, 21.9742f, 9.3316f)
                curveTo(22.0427f, 9.5313f, 21.9717f, 9.7515f, 21.7986f, 9.8764f)
                lineTo(16.2291f, 13.9504f)
                lineTo(18.3353f, 20.3559f)
                curveTo(18.4028f, 20.5586f, 18.3292f, 20.7809f, 18.1532f, 20.9062f)
                curveTo(17.9771f, 21.0315f, 17.7388f, 21.0312f, 17.563f, 20.9056f)
                lineTo(11.9995f, 16.9624f)
                lineTo(6.436f, 20.9056f)
                curveTo(6.2602f, 21.0304f, 6.0225f, 21.0302f, 5.8469f, 20.9051f)
                curveTo(5.6713f, 20.78f, 5.5978f, 20.5583f, 5.6647f, 20.3559f)
                lineTo(7.7709f, 13.9504f)
                lineTo(2.2014f, 9.8764f)
                curveTo(2.0283f, 9.7515f, 1.9573f, 9.5313f, 2.0258f, 9.3316f)
                curveTo(2.0942f, 9.1319f, 2.2864f, 8.9984f, 2.5013f, 9.0013f)
                horizontalLineTo(9.2473f)
                lineTo(11.5241f, 2.3352f)
                curveTo(11.5927f, 2.1349f, 11.784f, 2.0f, 11.9995f, 2.0f)
                curveTo(12.215f, 2.0f, 12.4063f, 2.1349f, 12.4749f, 2.3352f)
                close()
            }
        }.build()
        return _favorite!!
    }

private fun prepareChars(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    // Only a chunk shorter than 2 characters has its first character XORed with a fixed value
    // before decodeChars; longer chunks pass through unchanged.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x1d).toChar()
    }
    return chars
}

private fun decodeChars(seed: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val key = when (index % 7) {
            0 -> 114
            1 -> 46
            2 -> 71
            3 -> 18
            4 -> 112
            5 -> 47
            else -> 29
        }
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
    }
    // intern returns the pooled instance, so equal decoded names share one String object.
    return String(chars).intern()
}
