/*
 * Builds a 16 by 16 padlock image once and returns that same instance on later reads. The getter
 * fills a file-private cache from one filled path. It takes the image name from a string table
 * that is built when the file is initialized, by passing length-prefixed chunks through unmask and
 * then decode. The table, cache and helpers are private top-level declarations, so other files can
 * reuse these names without a clash.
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
 * The cache is one top-level variable, so every Icon receiver shares the same image.
 */
public val Icon.Lock: ImageVector
    get() {
        if (cachedLock != null) {
            return cachedLock!!
        }
        cachedLock =
            ImageVector.Builder(
                    name = strings[1],
                    defaultWidth = 16.0.dp,
                    defaultHeight = 16.0.dp,
                    viewportWidth = 16f,
                    viewportHeight = 16f
                )
                .apply {
                    // One NonZero path holds three contours. The shackle opening and the keyhole
                    // become holes because they wind opposite to the outer contour.
                    path(
                        fill = SolidColor(Color(0xFF000000)),
                        fillAlpha = 1f,
                        stroke = null,
                        strokeAlpha = 1f,
                        strokeLineWidth = 0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4f,
                        pathFillType = PathFillType.NonZero
                    ) {
                        // The outer outline runs up and over the shackle between x 4 and 12, then
                        // around the body rectangle from (2,6) to (14,15).
                        moveTo(12f, 6f)
                        lineTo(12f, 3.74f)
                        arcTo(3.75f, 3.75f, 0f, isMoreThanHalf = false, isPositiveArc = false, 8.26f, 0f)
                        lineTo(7.74f, 0f)
                        arcTo(3.75f, 3.75f, 0f, isMoreThanHalf = false, isPositiveArc = false, 4f, 3.74f)
                        lineTo(4f, 6f)
                        lineTo(2f, 6f)
                        verticalLineToRelative(9f)
                        lineTo(14f, 15f)
                        lineTo(14f, 6f)
                        close()
                        // The keyhole slot is 1.4 wide. The large arc's radius of 0.7 is half that
                        // width, which gives the slot a round bottom.
                        moveTo(8.7f, 12f)
                        arcToRelative(0.7f, 0.7f, 0f, isMoreThanHalf = true, isPositiveArc = true, -1.4f, 0f)
                        lineTo(7.3f, 8f)
                        lineTo(8.7f, 8f)
                        close()
                        // The inner shackle opening spans x 5.4 to 10.6 and is traced in the
                        // reverse direction.
                        moveTo(10.6f, 6f)
                        lineTo(5.4f, 6f)
                        lineTo(5.4f, 3.74f)
                        arcTo(2.34f, 2.34f, 0f, isMoreThanHalf = false, isPositiveArc = true, 7.74f, 1.4f)
                        horizontalLineToRelative(0.52f)
                        arcTo(2.34f, 2.34f, 0f, isMoreThanHalf = false, isPositiveArc = true, 10.6f, 3.74f)
                        close()
                    }
                }
                .build()
        return cachedLock!!
    }

private var cachedLock: ImageVector? = null

// String table decoded from length-prefixed chunks of the encoded literal.
private val strings: Array<String> = run {
    val result = arrayOfNulls<String>(2)
    var index = 0
    val encoded = ""
    if (encoded.isEmpty()) return@run Array(2) { "" }
    val length = encoded.length
    // The first chunk's length is fixed here. Each later length is read from the char just after
    // the previous chunk.
    var chunkLength = 6
    var offset = -1
    while (true) {
        // This skips the length char. Starting from -1 puts the first chunk at offset 0, as
        // substring(0, 6); offset 6 then holds the next length, and the next chunk starts at 7.
        offset++
        result[index++] = decode(47, unmask(encoded.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) {
            break
        }
        chunkLength = encoded[offset].code
    }
    @Suppress("UNCHECKED_CAST")
    result as Array<String>
}

private fun unmask(s: String): CharArray {
    val chars = s.toCharArray()
    // Only a one-char chunk has its char XORed with a constant; longer chunks pass through
    // unchanged.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x22).toChar()
    }
    return chars
}

private fun decode(seed: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The key cycles through seven values by position and is combined with the seed before the
        // XOR.
        val key = when (i % 7) {
            0 -> 115
            1 -> 74
            2 -> 20
            3 -> 16
            4 -> 57
            5 -> 4
            else -> 34
        }
        chars[i] = (chars[i].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}
