/*
 * Builds a 24 by 24 magnifying-glass image on first read and caches it for later reads. One
 * even-odd path supplies both the lens ring and the handle. The image name comes from a string
 * table decoded at file initialization by the same chunk, unmask and decode steps, which are kept
 * private here.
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
 * The cache is top-level, so all Icon receivers get the same instance.
 */
public val Icon.Search: ImageVector
    get() {
        if (_search != null) {
            return _search!!
        }
        _search =
            ImageVector.Builder(
                    name = strings[1],
                    defaultWidth = 24.0.dp,
                    defaultHeight = 24.0.dp,
                    viewportWidth = 24f,
                    viewportHeight = 24f
                )
                .apply {
                    // EvenOdd fill makes the inner circle a hole regardless of its winding
                    // direction.
                    path(
                        fill = SolidColor(Color(0xFF19191C)),
                        fillAlpha = 1f,
                        stroke = null,
                        strokeAlpha = 1f,
                        strokeLineWidth = 0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4f,
                        pathFillType = PathFillType.EvenOdd
                    ) {
                        // The outer contour is the lens outline joined to a handle that runs down
                        // and to the right at 45 degrees.
                        moveTo(15.8469f, 6.8611f)
                        curveTo(14.6607f, 4.4913f, 12.2362f, 2.9961f, 9.5861f, 3.0f)
                        curveTo(6.5427f, 2.9989f, 3.8477f, 4.965f, 2.9197f, 7.8635f)
                        curveTo(1.9917f, 10.7619f, 3.0436f, 13.9277f, 5.5217f, 15.6944f)
                        curveTo(7.9998f, 17.4611f, 11.3356f, 17.4233f, 13.7731f, 15.601f)
                        // The handle end is two units wide: (19.8791, 21.707) and (21.2931,
                        // 20.293) differ by 1.414 in both x and y, about 2 along the diagonal.
                        lineTo(19.8791f, 21.707f)
                        lineTo(21.2931f, 20.293f)
                        lineTo(15.1861f, 14.187f)
                        curveTo(16.7773f, 12.0677f, 17.0332f, 9.2309f, 15.8469f, 6.8611f)
                        close()
                        // The inner circle is centred at (9.5861, 10) with radius 5, since 14.5861
                        // minus 9.5861 is 5. Even-odd fill turns it into the lens opening.
                        moveTo(14.5861f, 10f)
                        curveTo(14.5861f, 12.7614f, 12.3475f, 15f, 9.5861f, 15f)
                        curveTo(8.26f, 15f, 6.9882f, 14.4732f, 6.0505f, 13.5355f)
                        curveTo(5.1129f, 12.5979f, 4.5861f, 11.3261f, 4.5861f, 10f)
                        curveTo(4.5861f, 7.2386f, 6.8247f, 5f, 9.5861f, 5f)
                        curveTo(12.3475f, 5f, 14.5861f, 7.2386f, 14.5861f, 10f)
                        close()
                    }
                }
                .build()
        return _search!!
    }

private var _search: ImageVector? = null

// String table decoded from length-prefixed chunks of the encoded literal.
private val strings: Array<String> = run {
    val result = arrayOfNulls<String>(2)
    var index = 0
    val encoded = ""
    if (encoded.isEmpty()) return@run Array(2) { "" }
    val length = encoded.length
    // The first chunk is six chars long; each further length is read from the encoded text itself.
    var chunkLength = 6
    var offset = -1
    while (true) {
        // Pre-incrementing from -1 skips each length char, so the first chunk starts at 0.
        offset++
        result[index++] = decode(34, unmask(encoded.substring(offset, offset + chunkLength)))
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
    // Only single-char chunks are changed here.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0xf).toChar()
    }
    return chars
}

private fun decode(seed: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val key = when (i % 7) {
            0 -> 15
            1 -> 118
            2 -> 117
            3 -> 44
            4 -> 89
            5 -> 67
            else -> 15
        }
        // The key repeats every seven chars and is XORed with the seed 34 passed in by the caller.
        chars[i] = (chars[i].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}
