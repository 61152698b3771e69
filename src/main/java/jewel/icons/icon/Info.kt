/*
 * Builds the Info vector icon the first time it is read and keeps it in a file-level cache, so
 * later reads return the same instance. The vector's name comes from decodedStrings, which is
 * filled once when the file's class loads: each encoded entry is split into segments, and each
 * segment goes through decodeChars and then decodeString with the shared key decodeTemplate. The
 * drawing is one filled path on a 24-unit canvas: a disc with a small round dot and a stem cut out
 * of it.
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
 * Cache for the built icon. It is null until the getter first runs and afterwards holds the vector
 * the getter returns.
 */
@Suppress("ObjectPropertyName")
private var _info: ImageVector? = null

/**
 * Key that decodeString combines with its per-position values for every segment, so changing it
 * changes every decoded string.
 */
private const val decodeTemplate: Int = 39;

// Decoded once when the file class is loaded; holds the vector's name.
private val decodedStrings: Array<String?> = run {
    // Next slot of builtStrings to write. It only grows, across all entries, so decoded segments
    // land in the order they appear.
    var index = 0
    // One slot per decoded segment, filled in order by the loop below.
    val builtStrings = arrayOfNulls<String>(2)
    // An empty entry skips parsing: fill returns Unit, so return@forEach both fills every slot and
    // moves on to the next entry.
    arrayOf(
"",
    ).forEach { arg ->
        if (arg.isEmpty()) return@forEach builtStrings.fill("")
        // Length of the segment about to be read. The first segment's length is fixed, and each
        // later length is the code of the character that follows the previous segment.
        var char = 4
        // Starts at -1 so the first increment puts the first segment at index 0. On later rounds
        // the same increment steps past the length character.
        var counter = -1
        while (true) {
            counter++
            val substringArgs = Pair(counter, counter + char)
            // Takes char characters from counter. For example, the first segment spans indices 0
            // to 3.
            val substring = substringArgs.let { (start, end) ->
                arg.substring(start, end)
            }
            // Each segment is reshaped by decodeChars first and then decoded with the shared key.
            val chars = decodeChars(substring)
            val decodeStringArgs = Pair(decodeTemplate, chars)
            val decodedString = decodeStringArgs.let { (key, chars) ->
                decodeString(key, chars)
            }
            // Throws if the entries hold more segments than builtStrings has slots.
            builtStrings[index++] = decodedString
            // Moves counter onto the length character of the next segment. For example, from 0 it
            // moves to 4 after the first segment.
            counter += char
            // The loop ends once the position runs past the entry.
            if (counter >= arg.length) break
            // The length character's code becomes the next segment's length, and the increment at
            // the top of the loop then skips this character.
            char = arg[counter].code
        }
    }
    builtStrings
}

val Icon.Info: ImageVector
    get() {
        // Returns the cached vector when there is one. Otherwise the builder below runs, and also
        // stores the result in _info before returning it.
        if (_info != null) return _info!!

        // 24 dp by 24 dp over a 24-unit viewport, so one path unit is one dp at default size.
        return ImageVector.Builder(
            decodedStrings[0]!!,
            24.dp,
            24.dp,
            24f,
            24f,
        ).apply {
            // The stroke width is 0, so only the fill is drawn. Under NonZero filling, a subpath
            // wound the opposite way to the outer one cancels it and leaves a hole.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero
            ) {
                // Outer circle of radius 9 around (12, 12), drawn as four cubic quarter arcs. Each
                // arc's control points sit 4.9706 units from its ends, which is 9 × 0.5523, the
                // usual circle factor. Its signed area is positive.
                moveTo(12.0f, 21.0f)
                curveTo(7.0294f, 21.0f,  3.0f,   16.9706f, 3.0f,   12.0f)
                curveTo(3.0f,   7.0294f, 7.0294f, 3.0f,    12.0f, 3.0f)
                curveTo(14.3869f, 3.0f,  16.6761f, 3.9482f, 18.364f, 5.636f)
                curveTo(20.0518f, 7.3239f, 21.0f,  9.6131f, 21.0f,   12.0f)
                curveTo(21.0f,   16.9706f, 16.9706f, 21.0f, 12.0f,   21.0f)
                close()
                // Dot of radius 1.5 around (12, 7.5), traced from left to bottom to right to top.
                // That is the opposite turn to the outer circle (its signed area is negative), so
                // it is cut out.
                moveTo(10.5f, 7.5f)
                curveTo(10.5f,   8.3284f, 11.1716f, 9.0f, 12.0f, 9.0f)
                curveTo(12.8284f, 9.0f,  13.5f,   8.3284f, 13.5f, 7.5f)
                curveTo(13.5f,   6.6716f, 12.8284f, 6.0f,  12.0f,   6.0f)
                curveTo(11.1716f, 6.0f,  10.5f,   6.6716f, 10.5f, 7.5f)
                close()
                // Stem from y 11.04 to 18 between x 11 and 13, with a tab reaching left to x 10 at
                // the top and a rounded top-right corner. Its signed area is about -14.5, the
                // opposite sign to the circle, so it is cut out too.
                moveTo(10.0f,   12.0393f)
                horizontalLineTo(11.0f)
                verticalLineTo(18.0f)
                horizontalLineTo(13.0f)
                verticalLineTo(12.0f)
                curveTo(13.0f,   11.7452f, 12.8988f, 11.5009f, 12.7186f, 11.3207f)
                curveTo(12.5385f, 11.1406f, 12.2941f, 11.0393f, 12.0393f, 11.0393f)
                horizontalLineTo(10.0f)
                verticalLineTo(12.0393f)
                close()
            }
        }.build().also { _info = it }
    }

/**
 * Decodes by XOR-ing each character with a value picked by its position modulo 7, combined with
 * key. The same key and characters always give the same string, and intern makes equal results
 * share one instance.
 */
private fun decodeString(key: Int, chars: CharArray): String {
    return charArrayOf().run {
        // data is the caller's array itself, so the caller's characters are overwritten in place.
        var keyVal = key; var data = chars
        for (index in 0 until data.size) {
            // The seven values repeat every seven characters. For example, index 9 uses the same
            // value as index 2.
            val mod = when (index % 7) {
                0 -> 125
                1 -> 18
                2 -> 38
                3 -> 122
                4 -> 44
                5 -> 110
                else -> 119
            }
            // The position value is XOR-ed with the key first, and the result is applied to the
            // character.
            data[index] = data[index].code.xor(mod.xor(keyVal)).toChar()
        }
        String(data)
    }.intern()
}

/**
 * Turns a segment into the characters decodeString works on. A one-character segment also has that
 * character XOR-ed with a fixed value first.
 */
private fun decodeChars(args: String): CharArray {
    var chars = args.toCharArray()
    if (chars.size < 2) {
        chars[0] = chars[0].code.xor(119).toChar()
    }
    return chars
}
