/*
 * Builds a right-pointing chevron as a Compose ImageVector and caches it at file level, so later
 * reads return the same instance. The vector's name is slot 0 of a two-slot string table. The
 * table is filled once at class initialisation by cutting a data string into chunks and passing
 * each chunk through prepareChars and then decodeChars.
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

private var _expand: ImageVector? = null

/**
 * The table block only ever resets this to null, and only when its data string is not empty.
 */
public var stringTable: Array<String>? = null

// Obfuscated string table, decoded once when the file class is loaded
private val strings: Array<String?> = run {
    val table = arrayOfNulls<String>(2)
    var index = 0
    val data = ""
    if (data.isEmpty()) return@run table.apply { fill("") }
    val length = data.length
    stringTable = null
    var chunkLength = 6
    // Starts at -1 so the first increment lands on 0; after that, each increment steps past the
    // length character. A first chunk of 6 covers indices 0 to 5, index 6 holds the next chunk's
    // length, and that chunk starts at 7.
    var pos = -1
    while (true) {
        pos++
        table[index++] = decodeChars(63, prepareChars(data.substring(pos, pos + chunkLength)))
        pos += chunkLength
        if (pos >= length) break
        chunkLength = data[pos].code
    }
    table
}

public val Icon.Expand: ImageVector
    get() {
        if (_expand != null) return _expand!!
        _expand = ImageVector.Builder(
            name = strings[0]!!,
            defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
            viewportWidth = 24.0f, viewportHeight = 24.0f
        ).apply {
            path(
                fill = SolidColor(Color(0x00000000)), fillAlpha = 1.0f,
                stroke = SolidColor(Color(0xFF19191C)), strokeAlpha = 1.0f,
                strokeLineWidth = 2.0f, strokeLineCap = StrokeCap.Butt, strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f, pathFillType = PathFillType.NonZero
            ) {
                // An open two-segment stroke whose tip sits at (16, 12), the vertical centre of
                // the 24-unit viewport. The fill colour has zero alpha, so only the 2-unit stroke
                // shows.
                moveTo(9.0f, 19.0f)
                lineTo(16.0f, 12.0f)
                lineTo(9.0f, 5.0f)
            }
        }.build()
        return _expand!!
    }

private fun prepareChars(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x54).toChar()
    }
    return chars
}

private fun decodeChars(seed: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val key = when (index % 7) {
            0 -> 54
            1 -> 81
            2 -> 26
            3 -> 120
            4 -> 47
            5 -> 120
            else -> 84
        }
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}
