/*
 * Lazily builds and caches a 24×24 dp vector icon, returned from an extension property on Icon. It
 * draws two nonzero-filled shapes: a slanted rounded strip near the top and a tapered body below
 * it with a curved base. The vector name comes from a string table that a chunk splitter, a
 * single-char pre-step and a seven-entry XOR cycle decode once, at file initialization.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

// Encoded string table; index 0 holds the vector name.
private val deleteStrings: Array<String> = decodeDeleteStrings()

val Icon.Delete: ImageVector
    get() {
        // A non-null cache means an earlier call already built the vector, so it is returned
        // unchanged.
        if (cachedDelete != null) {
            return cachedDelete!!
        }
        // The vector is stored here so that every later read returns the same instance.
        cachedDelete = ImageVector.Builder(
            name = deleteStrings[0],
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
        ).apply {
            // The strip rises from left to right, from about y 8.58 at x 6.34 to y 5.38 at x
            // 17.54, with rounded corners drawn by the curves.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = NonZero,
            ) {
                moveTo(7.2706f, 5.3128f)
                lineTo(15.1333f, 3.0648f)
                lineTo(15.1343f, 3.0658f)
                curveTo(16.0536f, 2.8026f, 17.0039f, 3.3646f, 17.2579f, 4.3218f)
                lineTo(17.5392f, 5.3798f)
                lineTo(6.3413f, 8.5797f)
                lineTo(6.0629f, 7.5297f)
                curveTo(5.9402f, 7.0689f, 5.9985f, 6.5761f, 6.2251f, 6.1602f)
                curveTo(6.4517f, 5.7443f, 6.8279f, 5.4394f, 7.2706f, 5.3128f)
                close()
            }
            // The body's top edge is flat at y 10 from x 6.48 to 18, and its sides slope inward to
            // the rounded base near y 22.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = NonZero,
            ) {
                moveTo(6.4795f, 9.9999f)
                horizontalLineTo(18.0f)
                lineTo(16.8556f, 20.7667f)
                curveTo(16.7428f, 21.5005f, 16.1208f, 22.0303f, 15.4079f, 21.9997f)
                horizontalLineTo(9.0716f)
                curveTo(8.3588f, 22.0303f, 7.7367f, 21.5005f, 7.6239f, 20.7667f)
                lineTo(6.4795f, 9.9999f)
                close()
            }
        }.build()
        return cachedDelete!!
    }

/**
 * Stays null until Delete is read, then keeps the built vector.
 */
private var cachedDelete: ImageVector? = null

// Splits the encoded table into length-prefixed chunks and decodes each one.
@Suppress("UNCHECKED_CAST")
private fun decodeDeleteStrings(): Array<String> {
    val strings = arrayOfNulls<String>(2)
    var index = 0
    val data = ""
    val length = "".length
    // When the table length is zero, both entries are empty strings and the loop is skipped.
    if (length == 0) return Array(2) { "" }
    var chunkLength = 6
    var offset = -1
    while (true) {
        offset++
        strings[index++] = unmaskDelete(110, prepareDelete(data.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) {
            break
        }
        chunkLength = data[offset].code
    }
    return strings as Array<String>
}

private fun prepareDelete(value: String): CharArray {
    val chars = value.toCharArray()
    // The extra XOR applies only when the chunk has fewer than two chars; chars[0] must exist, or
    // the access throws.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0xd).toChar()
    }
    return chars
}

private fun unmaskDelete(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The mask is chosen by i % 7, so every seventh character uses the same entry. Each char
        // is XORed with both the key and that entry.
        val mask = when (i % 7) {
            0 -> 108
            1 -> 75
            2 -> 59
            3 -> 29
            4 -> 63
            5 -> 104
            else -> 13
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
