/*
 * Defines the Help icon as a 24×24 dp ImageVector, built on first read and cached in a file-level
 * variable. Its name comes from a file-private table decoded once when the file class loads. A
 * packed string is cut into chunks, each prepared by decodeChars and decoded by decodeString with
 * key decodeTemplate. The vector has three filled paths in one dark colour: a small circle at the
 * top right, a larger rounded body shape below it, and a second circle at the upper left.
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
private var _help: ImageVector? = null

/**
 * The same key is used for every chunk of this file's table.
 */
private const val decodeTemplate: Int = 53;

// Decoded once when the file class is loaded; holds the vector's name.
private val decodedStrings: Array<String?> = run {
    var index = 0
    // Two slots, although the builder reads only slot 0.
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
            // counter is moved past the chunk. The counter++ at the top of the loop then steps
            // over the length-prefix char read below.
            counter += char
            if (counter >= arg.length) break
            char = arg[counter].code
        }
    }
    builtStrings
}

val Icon.Help: ImageVector
    get() {
        if (_help != null) return _help!!

        // The viewport is 24×24 units on a 24×24 dp size, so path coordinates map 1:1 to dp.
        return ImageVector.Builder(
            decodedStrings[0]!!,
            24.dp,
            24.dp,
            24f,
            24f,
        ).apply {
            // First path: a circle of radius 2 centred at (16, 4), made of four cubic curves. The
            // 1.1046 offset is 2 × 0.5523, the usual control distance for approximating a quarter
            // circle.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(16.0f, 6.0f)
                curveTo(17.1046f, 6.0f, 18.0f,  5.1046f, 18.0f,  4.0f)
                curveTo(18.0f,  2.8954f, 17.1046f, 2.0f,  16.0f,  2.0f)
                curveTo(14.8954f, 2.0f,  14.0f,  2.8954f, 14.0f,  4.0f)
                curveTo(14.0f,  5.1046f, 14.8954f, 6.0f,  16.0f,  6.0f)
                close()
            }

            // Second path: a closed outline from y 8 to 22 with rounded corners at (12, 8) to (15,
            // 8), (18, 8) and (6, 12). It has a step down at x 12 and flat edges elsewhere.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(18.0f, 8.0f)
                horizontalLineTo(15.0f)
                curveTo(13.3431f, 8.0f,  12.0f,  9.3432f, 12.0f,  11.0f)
                verticalLineTo(12.0f)
                horizontalLineTo(6.0f)
                curveTo(4.3432f, 12.0f,  3.0f,  13.3431f, 3.0f,  15.0f)
                verticalLineTo(22.0f)
                horizontalLineTo(12.0f)
                verticalLineTo(18.0f)
                horizontalLineTo(21.0f)
                verticalLineTo(11.0f)
                curveTo(21.0f,  9.3432f, 19.6569f, 8.0f,  18.0f,  8.0f)
                close()
            }

            // Third path: a circle of radius 2 centred at (8, 8), drawn with the same 1.1046
            // control offset.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(10.0f, 8.0f)
                curveTo(10.0f, 9.1046f, 9.1046f, 10.0f, 8.0f, 10.0f)
                curveTo(6.8954f, 10.0f, 6.0f, 9.1046f, 6.0f, 8.0f)
                curveTo(6.0f, 6.8954f, 6.8954f, 6.0f, 8.0f, 6.0f)
                curveTo(9.1046f, 6.0f, 10.0f, 6.8954f, 10.0f, 8.0f)
                close()
            }
        }.build().also { _help = it }
    }

private fun decodeString(key: Int, chars: CharArray): String {
    // The empty receiver of run is not used; the chars passed in are decoded in place and become
    // the result.
    return charArrayOf().run {
        var keyVal = key; var data = chars
        for (index in 0 until data.size) {
            val mod = when (index % 7) {
                0 -> 58
                1 -> 14
                2 -> 19
                3 -> 89
                4 -> 4
                5 -> 96
                else -> 76
            }
            // Index 3 uses 89, and with key 53 each such char is XORed with 53 xor 89 = 108.
            data[index] = data[index].code.xor(mod.xor(keyVal)).toChar()
        }
        String(data)
    }.intern()
}

private fun decodeChars(args: String): CharArray {
    var chars = args.toCharArray()
    // Only one-char chunks get the extra XOR with 76.
    if (chars.size < 2) {
        chars[0] = chars[0].code.xor(76).toChar()
    }
    return chars
}
