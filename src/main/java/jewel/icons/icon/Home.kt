/*
 * Defines the Home icon as a 24×24 dp ImageVector, built on first read and cached in a file-level
 * variable. Its name comes from a table decoded once at class load, chunk by chunk, with key
 * decodeTemplate. The chunks are prepared by decodeChars and decoded by decodeString. The icon has
 * a single even-odd path: a house outline with a pointed roof and an arched doorway cut up from
 * the bottom edge.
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

@Suppress("ObjectPropertyName")
private var _home: ImageVector? = null

/**
 * The same key is used for every chunk of this file's table.
 */
private const val decodeTemplate: Int = 15;

// Decoded once when the file class is loaded; holds the vector's name.
private val decodedStrings: Array<String?> = run {
    var index = 0
    val builtStrings = arrayOfNulls<String>(2)
    arrayOf(
"",
    ).forEach { arg ->
        if (arg.isEmpty()) return@forEach builtStrings.fill("")
        // The first chunk is 4 chars long; later chunk lengths come from the prefix char after
        // each chunk.
        var char = 4
        var counter = -1
        while (true) {
            counter++
            val substringArgs = Pair(counter, counter + char)
            val substring = substringArgs.let { (start, end) ->
                arg.substring(start, end)
            }
            val chars = decodeChars(substring)
            val decodeStringArgs = Pair(decodeTemplate, chars)
            val decodedString = decodeStringArgs.let { (key, chars) ->
                decodeString(key, chars)
            }
            builtStrings[index++] = decodedString
            counter += char
            if (counter >= arg.length) break
            char = arg[counter].code
        }
    }
    builtStrings
}

val Icon.Home: ImageVector
    get() {
        // A cached vector is returned immediately, so the builder runs only while the cache is
        // null.
        if (_home != null) return _home!!

        return ImageVector.Builder(
            decodedStrings[0]!!,
            24.dp,
            24.dp,
            24f,
            24f,
        ).apply {
            // The outline runs from the roof peak at (12, 3) down walls at x 5 and x 19 to y 21.
            // The doorway between x 10 and 14 rises to y 15 and has a half-circle top of radius 2
            // centred at (12, 15).
            path(
                fill = SolidColor(Color(0xFF19191C)),
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.EvenOdd
            ) {
                moveTo(12.0f, 3.0f)
                lineTo(5.0f, 10.0f)
                verticalLineTo(21.0f)
                horizontalLineTo(10.0f)
                verticalLineTo(15.0f)
                // Control points 13.8954 and 10.8954 sit 1.1046 (2 × 0.5523) from the arc ends,
                // giving a near-circular quarter arc.
                curveTo(10.0f, 13.8954f, 10.8954f, 13.0f,  12.0f, 13.0f)
                curveTo(13.1046f, 13.0f,  14.0f, 13.8954f, 14.0f, 15.0f)
                verticalLineTo(21.0f)
                horizontalLineTo(19.0f)
                verticalLineTo(10.0f)
                lineTo(12.0f, 3.0f)
                close()
            }
        }.build().also { _home = it }
    }

private fun decodeString(key: Int, chars: CharArray): String {
    // The empty receiver of run is not used; the chars argument is decoded in place and returned
    // as an interned String.
    return charArrayOf().run {
        var keyVal = key; var data = chars
        for (index in 0 until data.size) {
            val mod = when (index % 7) {
                0 -> 60
                1 -> 72
                2 -> 11
                3 -> 41
                4 -> 80
                5 -> 29
                else -> 25
            }
            // Index 0 uses 60, and with key 15 each such char is XORed with 60 xor 15 = 51.
            data[index] = data[index].code.xor(mod.xor(keyVal)).toChar()
        }
        String(data)
    }.intern()
}

private fun decodeChars(args: String): CharArray {
    var chars = args.toCharArray()
    if (chars.size < 2) {
        // Only one-char chunks get the extra XOR with 25.
        chars[0] = chars[0].code.xor(25).toChar()
    }
    return chars
}
