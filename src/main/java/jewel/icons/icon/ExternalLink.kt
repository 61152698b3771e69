/*
 * Builds an arrow pointing up and to the right as a Compose ImageVector and caches it at file
 * level. The arrow is three filled shapes: a horizontal bar and a vertical bar that meet at the
 * top-right corner, and a diagonal band running into that corner. The vector is named from slot 0
 * of a two-slot string table. This file fills that table once at class initialisation with its own
 * prepareChars and decodeChars, which use a different seed and key cycle from the matching
 * functions in the other icon files.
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

private var _externalLink: ImageVector? = null

// Obfuscated string table, decoded once when the file class is loaded
private val strings: Array<String?> = run {
    val table = arrayOfNulls<String>(2)
    var index = 0
    val data = ""
    // With empty data both slots hold empty strings, so the !! on strings[0] in the getter still
    // finds a value.
    if (data.isEmpty()) return@run table.apply { fill("") }
    val length = data.length
    var chunkLength = 12
    var pos = -1
    while (true) {
        pos++
        table[index++] = decodeChars(46, prepareChars(data.substring(pos, pos + chunkLength)))
        pos += chunkLength
        if (pos >= length) break
        chunkLength = data[pos].code
    }
    table
}

public val Icon.ExternalLink: ImageVector
    get() {
        // Only the first read runs the builder; every later read returns the stored vector.
        if (_externalLink != null) return _externalLink!!
        _externalLink = ImageVector.Builder(
            name = strings[0]!!,
            defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
            viewportWidth = 24.0f, viewportHeight = 24.0f
        ).apply {
            path(
                fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1.0f,
                strokeLineWidth = 0.0f, strokeLineCap = StrokeCap.Butt, strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f, pathFillType = PathFillType.NonZero
            ) {
                // A 10-by-2 bar from (8, 6) to (18, 8).
                moveTo(8.0f, 6.0f)
                horizontalLineToRelative(10.0f)
                verticalLineToRelative(2.0f)
                horizontalLineToRelative(-10.0f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1.0f,
                strokeLineWidth = 0.0f, strokeLineCap = StrokeCap.Butt, strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f, pathFillType = PathFillType.NonZero
            ) {
                // A 2-by-10 bar from (16, 6) to (18, 16). It overlaps the first bar in the square
                // (16, 6) to (18, 8), and NonZero fill paints that overlap once.
                moveTo(16.0f, 16.0f)
                lineToRelative(0.0f, -10.0f)
                lineToRelative(2.0f, -0.0f)
                lineToRelative(0.0f, 10.0f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1.0f,
                strokeLineWidth = 0.0f, strokeLineCap = StrokeCap.Butt, strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f, pathFillType = PathFillType.NonZero
            ) {
                // Equal x and y steps make a 45-degree band. The (1.4142, 1.4142) side step is 2
                // units across the band, which matches the width of the two bars.
                moveTo(5.2285f, 17.2982f)
                lineToRelative(11.1306f, -11.1306f)
                lineToRelative(1.4142f, 1.4142f)
                lineToRelative(-11.1306f, 11.1306f)
                close()
            }
        }.build()
        return _externalLink!!
    }

private fun prepareChars(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x64).toChar()
    }
    return chars
}

private fun decodeChars(seed: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The key repeats every seven characters, so indices 0, 7 and 14 share one key. XOR with
        // seed xor key is its own inverse, so applying it twice gives back the original character.
        val key = when (index % 7) {
            0 -> 9
            1 -> 65
            2 -> 100
            3 -> 111
            4 -> 22
            5 -> 44
            else -> 100
        }
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}
