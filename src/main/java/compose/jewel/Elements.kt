/*
 * Turns parsed jsoup HTML nodes into Compose UI: headers, paragraphs and list items pass their
 * nodes to Content or Container with computed padding, and images are loaded through
 * LocalExternalResourceLoader and then drawn. Tag and attribute names come from the strings table
 * by index, and header padding ratios come from paddingRatios. Both tables are built once by
 * decodeTable, which splits length-prefixed character data and runs a per-character XOR decoder on
 * each piece. Vertical spacing is always top-only and scales with the font size.
 */
package compose.jewel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.demo.LocalExternalResourceLoader

import jewel.unit

import org.jetbrains.skia.Codec
import org.jetbrains.skia.Data
import org.jetbrains.skia.Image
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

class Elements {
    companion object {
        /**
         * Lookup table of names used by index below; the decoder XORs each character with the seed
         * XORed with a key that repeats every 7 positions, then interns the result.
         */
        private val strings = decodeTable(34, 5, 102, 98, 4, "".toCharArray(), "".toCharArray(),
            fun(seed: Int, cs: CharArray): String {

                for (i in cs.indices) {
                    val c = cs[i]
                    val k = when (i % 7) {
                        0 -> 49
                        1 -> 60
                        2 -> 23
                        3 -> 116
                        4 -> 7
                        5 -> 30
                        else -> 90
                    }
                    cs[i] = (c.toInt().xor(seed.xor(k))).toChar()
                }

                return String(cs).intern()
            })

        /**
         * Uses onBackground as the content colour in a light theme and white otherwise; when the
         * level's string form is not a key in paddingRatios the ratio is 1f, so 16sp text gets
         * 16.dp of top padding.
         */
        @Composable
        fun Header(level: Int, nodes: List<Node>, style: TextStyle) = CompositionLocalProvider(
            LocalContentColor provides if (MaterialTheme.colors.isLight) MaterialTheme.colors.onBackground else Color.White
        ) {
            Content(nodes, style, Modifier.padding(verticalPaddings(style.fontSize.value, Elements.paddingRatios["" + level] ?: 1f)))
        }

        private val paddingRatios: Map<String, Float> = decodePaddingRatios()

        /**
         * getValue cannot throw because "" is the last key put into paddingRatios and the last
         * value for a key wins, so the ratio is always 0.25f, giving 16sp text 4.dp of top
         * padding.
         */
        @Composable
        fun Paragraph(nodes: List<Node>, style: TextStyle) =
            Content(nodes, style, Modifier.padding(verticalPaddings(style.fontSize.value, paddingRatios.getValue(""))))

        /**
         * Lays out the bullet text to the left of a top-aligned column holding the item's nodes;
         * the bullet is computed from the first node only.
         */
        @Composable
        fun Li(nodes: List<Node>, style: TextStyle) = Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Content(
                listOf(TextNode(computeListBullet(nodes.firstOrNull()))),
                style,
                Modifier.padding(end = 1.unit)
            )
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Container(nodes)
            }
        }

        /**
         * An empty node list or no matching ancestor gives an empty bullet; both non-matching
         * branches also return "".
         */
        private fun computeListBullet(node: Node?): String {
            val element = node?.let(::parentList) ?: return ""
            return when (element.tagName()) {
                strings[20] -> {
                    // Numbers the item by its parent's position among the list's children with tag
                    // strings[4], plus one; a parent in third place gives "3", and a parent not
                    // found gives -1 + 1 = "0".
                    element.children().toList()
                        .filter { it.tagName() == strings[4] }
                        .indexOf(node?.parent())
                        .plus(1)
                        .toString()
                }
                else -> when (element.parent()?.tagName()) {
                    strings[16] -> {
                        ""
                    }
                    else -> ""
                }
            }
        }

        /**
         * Walks up from the node itself and returns the first element tagged strings[23] or
         * strings[33], or null once it passes the root.
         */
        private fun parentList(node: Node?): Element? {
            var curr = node
            while (true) {
                if (curr == null) return null
                if (curr is Element) {
                    val name = curr.tagName()
                    if (name == strings[23] || curr.tagName() == strings[33]) return curr
                }
                curr = curr.parent()
            }
        }

        /**
         * Only top padding is set, so spacing sits above each block and never below it.
         */
        private fun verticalPaddings(fontSize: Float, ratio: Float) = PaddingValues(top = (fontSize * ratio).dp, bottom = 0.dp)

        @Composable
        fun Img(node: Node) {
            val loader = LocalExternalResourceLoader.current
            val src: String = node.attr(strings[13])
            // This state is not keyed by src, so after a source change the previous bytes stay on
            // screen until the new load finishes.
            val data: MutableState<ByteArray> = remember { mutableStateOf(ByteArray(0)) }
            LaunchedEffect(src) { // a new source cancels the load of the old one
                // A null load result becomes an empty array, so nothing is drawn for it.
                data.value = loader.load(src) ?: ByteArray(0)
            }
            if (data.value.isEmpty()) return // not loaded (yet): nothing to decode
            val img = Image.makeFromEncoded(data.value)
            when (src.endsWith(strings[32])) {
                true -> {
                    // GIF
                    val requestedWidth: Int? = node.attr(strings[8]).toIntOrNull()
                    val requestedHeight: Int? = node.attr(strings[15]).toIntOrNull()
                    val ratio = img.width.toFloat() / img.height
                    // Width comes from the width attribute, or else from the height attribute
                    // times the aspect ratio, or else from the natural width; for an 800x400 image
                    // with a height attribute of 100, the ratio is 2 and the width is 200.
                    val width = requestedWidth ?: requestedHeight?.let { (it * ratio).toInt() } ?: img.width
                    val maxWidth = 392
                    // Capped at 392, so an 800x400 image with no attributes ends up 392x196 and is
                    // drawn at scale 0.49 on both axes.
                    val finalWidth = width.coerceAtMost(maxWidth)
                    val finalHeight = finalWidth / ratio
                    GifAnimation(
                        Codec.makeFromData(Data.makeFromBytes(data.value)),
                        finalWidth.toFloat() / img.width,
                        finalHeight / img.height,
                    )
                }
                else -> Image(img.asImageBitmap(), contentDescription = node.attr(strings[27]))
            }
        }
    }
}

/**
 * Only a one-character string is XORed with 90; longer strings pass through unchanged.
 */
private fun toXorChars(s: String): CharArray {
    val cs = s.toCharArray()
    if (cs.size == 1) {
        cs[0] = (cs[0].toInt().xor(90)).toChar()
    }
    return cs
}

/**
 * Fills a fixed-size array from two character segments, each decoded with its own seed; each
 * piece's length is the code of the character just before it, and the first piece of each segment
 * uses c0 or reset.
 */
private fun decodeTable(
    size: Int,
    c0: Int,
    first: Int,
    second: Int,
    reset: Int,
    data: CharArray,
    secondData: CharArray,
    dec: (i: Int, data: CharArray) -> String,
): Array<String> {
    val ss = Array(size) { "" }
    // With no first-segment data, size empty strings are returned and secondData is never read.
    if (data.isEmpty()) return ss
    var n = 0
    // The first segment is decoded with the first seed, the second segment with the second one
    var s = String(data)
    var length = s.length
    var c = c0
    var i1 = -1
    while (true) {
        i1++
        ss[n++] = dec(first, toXorChars(s.substring(i1, i1 + c)))
        i1 += c
        if (i1 >= length) break
        // For example, with c0 = 2 and the data "ab", char 3, "cde", this step reads 3 after "ab",
        // so the next piece is "cde", after which the index reaches the end.
        c = s[i1].code
    }
    s = String(secondData)
    length = s.length
    c = reset
    i1 = -1
    while (true) {
        i1++
        ss[n++] = dec(second, toXorChars(s.substring(i1, i1 + c)))
        i1 += c
        if (i1 >= length) break
        c = s[i1].code
    }
    return ss
}

/**
 * Builds the heading padding map from six decoded keys plus "", with ratios falling from 2.33 to
 * 0.67; the key order and the XOR decoding are the same as for the strings table, with different
 * keys.
 */
private fun decodePaddingRatios(): Map<String, Float> = decodeTable(
    6,
    2,
    74,
    51,
    2,
    "".toCharArray(),
    "".toCharArray(),
    { seed: Int, cs: CharArray ->

        for (i in cs.indices) {
            val c = cs[i]
            val k = when (i % 7) {
                0 -> 104
                1 -> 97
                2 -> 93
                3 -> 114
                4 -> 34
                5 -> 76
                else -> 90
            }
            cs[i] = (c.toInt().xor(seed.xor(k))).toChar()
        }

        String(cs).intern()
    }
).let { f ->
    mapOf(
        f[5] to 0.67f,
        f[4] to 0.83f,
        f[3] to 1.00f,
        f[2] to 1.33f,
        f[1] to 1.67f,
        f[0] to 2.33f,
        "" to 0.25f
    )
}
