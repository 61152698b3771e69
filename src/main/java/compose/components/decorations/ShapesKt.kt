/*
 * Defines a Shape whose rounded outline uses half the width as its corner radius, and a string
 * table built once at load time from length-prefixed chunks of a blob. Each chunk's characters are
 * XORed with a fixed key combined with a repeating seven-value pattern. The shape's toString
 * returns entry 1 of that table.
 */
package compose.components.decorations

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

// The blob holds length-prefixed chunks; each chunk is decoded on its own.
private val lookupStrings = run {
    val blob = ""
    val result = arrayOfNulls<String>(3)
    if (blob.isEmpty()) return@run result.apply { fill("") }
    var count = 0
    // The first chunk is 7 chars; after it, the char at the next position holds the following
    // chunk's length. For example, chunk 0 covers 0..6, pos becomes 7, blob[7] is read as the
    // length, and pos++ makes the next chunk start at 8.
    var chunkLength = 7
    var pos = -1
    while (true) {
        pos++
        result[count++] = config(84, toXorChars(blob.substring(pos, pos + chunkLength)))
        pos += chunkLength
        if (pos >= blob.length) break
        chunkLength = blob[pos].code
    }
    result
}

val RoundShape: Shape = object : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density) =
            Outline.Rounded(RoundRect(size.toRect(), CornerRadius(size.width / 2)))
    override fun toString(): String {
        return lookupStrings[0x1]!!}
}
private fun toXorChars(s: String): CharArray {
    val result = s.toCharArray()
    // Only a one-char array gets this extra XOR with 0x2a.
    if (result.size < 2) result[0] = (result[0].code xor 0x2a).toChar()
    return result
}

private fun config(key: Int, input: CharArray): String {
    for (i in input.indices) {
        val keyA = when (i % 7) {
            0 -> 81
            1 -> 100
            2 -> 116
            3 -> 54
            4 -> 53
            5 -> 58
            else -> 42
        }
        // keyA repeats every 7 positions, so index 7 uses the same mask as index 0.
        input[i] = ((input[i].code) xor (key xor keyA)).toChar()
    }
    return String(input).intern()
}
