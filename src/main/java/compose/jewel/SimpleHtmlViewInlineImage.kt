/*
 * Shows an inline image for an HTML view: if its URL ends with a suffix read from a string table,
 * the image plays as a scaled animation, and otherwise it is drawn as a static bitmap. The
 * companion builds that table once, from length-prefixed chunks.
 */
package compose.jewel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Data
import org.jetbrains.skia.Image as SkiaImage

internal class SimpleHtmlViewInlineImage(
    private val url: String,
    private val density: Density,
    private val image: SkiaImage,
    private val actualWidth: Dp,
    private val actualHeight: Dp,
    private val data: ByteArray
) {
    @Composable
    operator fun invoke(contentDescription: String) {
        if (url.endsWith(URL_SUFFIX)) {
            // Turns the display size into pixels and divides by the pixel size of the image; for
            // example, 50 dp at density 2 over a 100 px wide image gives a scale of 1.0.
            val scaleX = with(density) { actualWidth.toPx() } / image.width
            val scaleY = with(density) { actualHeight.toPx() } / image.height
            GifAnimation(
                Codec.makeFromData(Data.makeFromBytes(data)),
                scaleX,
                scaleY,
                Modifier.size(actualWidth, actualHeight)
            )
        } else {
            // The static path draws at the bitmap's own size and does not apply the given width
            // and height.
            Image(image.asImageBitmap(), contentDescription = contentDescription)
        }
    }

    private companion object {
        // Length-prefixed chunks, each XOR-decoded with a fixed key
        private val STRINGS: Array<String> = run {
            val encoded = ""
            val result = arrayOfNulls<String>(2)
            if (encoded.isEmpty()) return@run Array(2) { "" }
            var count = 0
            var chunkLength = 4
            var index = -1
            // The first chunk is 4 characters long; after that, the code of the next character
            // gives the length of the following chunk, and the index skips that character before
            // reading.
            while (true) {
                index++
                result[count++] = decode(62, mask(encoded.substring(index, index + chunkLength)))
                index += chunkLength
                if (index >= encoded.length) {
                    break
                }
                chunkLength = encoded[index].code
            }
            // Fails if fewer than two chunks were read.
            result.requireNoNulls()
        }

        val URL_SUFFIX = STRINGS[0]

        private fun mask(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size < 2) {
                // Only chunks of one character get this extra XOR.
                chars[0] = (chars[0].code xor 0x31).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (position in chars.indices) {
                // The position key repeats every seven characters and is XORed with the caller's
                // key: at position 0 with key 62, each character is XORed with 62 xor 29 = 35.
                val shift = when (position % 7) {
                    0 -> 29
                    1 -> 21
                    2 -> 84
                    3 -> 52
                    4 -> 27
                    5 -> 21
                    else -> 49
                }
                chars[position] = (chars[position].code xor (key xor shift)).toChar()
            }
            return String(chars).intern()
        }
    }
}
