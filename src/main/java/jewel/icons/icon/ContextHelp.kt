/*
 * Builds a 24×24 dp vector icon as an extension property on Icon and caches it in a file-level
 * nullable field, so its paths are assembled only on the first read. The first path is a ring made
 * of two concentric closed curves under even-odd fill. The second path is a small square dot below
 * a curved hook, drawn in the same solid color. The vector name comes from a string table that is
 * decoded once, when the file's properties are initialized.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.EvenOdd
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

// Encoded string table; index 1 holds the vector name.
private val contextHelpStrings: Array<String> = decodeContextHelpStrings()

public val Icon.ContextHelp: ImageVector
    get() {
        // Returns the vector built on an earlier read; the !! holds because this branch runs only
        // when the field is non-null.
        if (cachedContextHelp != null) {
            return cachedContextHelp!!
        }
        // The result is stored before returning, so later reads take the early return above
        // instead of rebuilding.
        cachedContextHelp = ImageVector.Builder(
            name = contextHelpStrings[1],
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
        ).apply {
            // Even-odd fill lets the inner curve cut a hole in the outer one: radius 10 around
            // (12,12) minus radius about 8.57 leaves a ring.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = EvenOdd,
            ) {
                moveTo(22.0f, 12.0f)
                curveTo(22.0f, 17.5228f, 17.5228f, 22.0f, 12.0f, 22.0f)
                curveTo(6.4771f, 22.0f, 2.0f, 17.5228f, 2.0f, 12.0f)
                curveTo(2.0f, 6.4771f, 6.4771f, 2.0f, 12.0f, 2.0f)
                curveTo(17.5228f, 2.0f, 22.0f, 6.4771f, 22.0f, 12.0f)
                close()
                moveTo(20.5719f, 12.0f)
                curveTo(20.5719f, 16.7339f, 16.7343f, 20.5714f, 12.0005f, 20.5714f)
                curveTo(7.2666f, 20.5714f, 3.429f, 16.7339f, 3.429f, 12.0f)
                curveTo(3.429f, 7.2661f, 7.2666f, 3.4286f, 12.0005f, 3.4286f)
                curveTo(16.7343f, 3.4286f, 20.5719f, 7.2661f, 20.5719f, 12.0f)
                close()
            }
            // The dot spans x 11.286–13.191 and y 15.81–17.714, and the hook's lower edge stops at
            // y 14.857, just above it.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = EvenOdd,
            ) {
                moveTo(11.286f, 17.7143f)
                horizontalLineTo(13.1908f)
                verticalLineTo(15.8095f)
                horizontalLineTo(11.286f)
                verticalLineTo(17.7143f)
                close()
                moveTo(12.2382f, 6.2857f)
                curveTo(10.1335f, 6.2857f, 8.4287f, 7.9905f, 8.4287f, 10.0952f)
                horizontalLineTo(10.3335f)
                curveTo(10.3335f, 9.0476f, 11.1906f, 8.1905f, 12.2382f, 8.1905f)
                curveTo(13.2859f, 8.1905f, 14.143f, 9.0476f, 14.143f, 10.0952f)
                curveTo(14.143f, 12.0f, 11.2859f, 11.7619f, 11.2859f, 14.8571f)
                horizontalLineTo(13.1906f)
                curveTo(13.1906f, 12.7143f, 16.0478f, 12.4762f, 16.0478f, 10.0952f)
                curveTo(16.0478f, 7.9905f, 14.343f, 6.2857f, 12.2382f, 6.2857f)
                close()
            }
        }.build()
        return cachedContextHelp!!
    }

/**
 * Null until ContextHelp is first read; after that it holds the one shared instance.
 */
private var cachedContextHelp: ImageVector? = null

// Splits the encoded table into length-prefixed chunks and decodes each one.
@Suppress("UNCHECKED_CAST")
private fun decodeContextHelpStrings(): Array<String> {
    val strings = arrayOfNulls<String>(2)
    var index = 0
    val data = ""
    val length = "".length
    if (length == 0) return Array(2) { "" }
    // Offset starts at -1 so the first increment lands on 0. A 6-char first chunk covers
    // data[0..6), and data[6].code gives the next chunk's length.
    var chunkLength = 6
    var offset = -1
    while (true) {
        offset++
        strings[index++] = unmaskContextHelp(21, prepareContextHelp(data.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) {
            break
        }
        chunkLength = data[offset].code
    }
    return strings as Array<String>
}

private fun prepareContextHelp(value: String): CharArray {
    val chars = value.toCharArray()
    // Only single-character chunks get this extra XOR. The value must be non-empty, because
    // chars[0] is read even at size 0.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x66).toChar()
    }
    return chars
}

private fun unmaskContextHelp(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // Masks repeat every seven positions, so index 8 reuses the index 1 entry; each char is
        // XORed with key xor mask.
        val mask = when (i % 7) {
            0 -> 96
            1 -> 94
            2 -> 119
            3 -> 17
            4 -> 90
            5 -> 59
            else -> 102
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
