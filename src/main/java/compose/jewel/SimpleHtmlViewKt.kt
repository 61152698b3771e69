/*
 * Renders an HTML fragment as Compose UI by parsing it with jsoup and walking the body's child
 * nodes. Container splits sibling nodes into runs of block and inline nodes: block elements are
 * chosen by tag name as headers, paragraphs, list items, images or nested containers, and each
 * inline run becomes one Content text. Content builds an AnnotatedString through processNodes,
 * which adds span styles, link annotations and placeholders for link icons and images. Images load
 * in coroutines and are added to a state map of inline content, which makes the text recompose.
 * The last layout result and the hovered link id let taps open links and pointer moves switch the
 * hover colour and cursor.
 */
package compose.jewel

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Colors
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalExternalResourceLoader
import com.jetbrains.toolbox.demo.LocalOsIntegration
import jewel.ExternalLinkIcon
import jewel.unit
import org.jetbrains.skia.Image as SkiaImage
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import unnamed.LINK_HOVER_COLOR
import java.awt.Cursor
import kotlinx.coroutines.launch

// Encoded string table, decoded when the file is loaded.
private val stringMask = intArrayOf(14, 105, 64, 10, 53, 66, 36)

/**
 * Entries are appended in call order, so entries from the first unpack call take the lowest
 * indices and the indices used below depend on that order. If nothing is unpacked, 66 empty
 * strings take their place, so every index used in this file (at most 65) stays in bounds.
 */
private val strings: Array<String> = ArrayList<String>(66).also {
    unpack(it, "", 2, 1, stringMask)
    unpack(it, "", 17, 43, stringMask)
}.toTypedArray().let { if (it.isEmpty()) Array(66) { "" } else it }

/**
 * Every match of this pattern is removed from text-node content in processNodes before any
 * trimming is done.
 */
private val whitespaces = Regex(strings[4])

/**
 * This is built once with its own key and mask. It is the annotation tag searched on hover to find
 * the id of the link under the pointer.
 */
private val linkIdTag = decode(70, intArrayOf(121, 74, 120, 21, 31, 40, 25), "")

// Splits length-prefixed chunks of the packed text and decodes each of them.
private fun unpack(into: MutableList<String>, packed: String, firstLength: Int, key: Int, mask: IntArray) {
    var start = 0
    var length = firstLength
    // An empty packed text adds nothing, leaving the list as it was.
    if (packed.isEmpty()) return
    while (true) {
        into.add(decode(key, mask, packed.substring(start, start + length)))
        start += length
        if (start >= packed.length) break
        length = packed[start].code
        start++
    }
}

/**
 * Each char is XORed with key xor mask[index % 7], so index 8 uses mask[1]. A one-char string is
 * first XORed with mask[6] as well. The result is interned, so equal decoded strings share one
 * instance.
 */
private fun decode(key: Int, mask: IntArray, encoded: String): String {
    val chars = encoded.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor mask[6]).toChar()
    }
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor mask[index % 7])).toChar()
    }
    return String(chars).intern()
}

@Composable
fun SimpleHtmlView(html: String, modifier: Modifier = Modifier) {
    val resourceLoader = LocalExternalResourceLoader.current
    // Keyed on Unit, the loader session starts once when this enters composition and is not
    // restarted when html changes. Nothing is undone on dispose.
    DisposableEffect(Unit) {
        resourceLoader.startSession()
        onDispose {}
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Parsing happens inside the Column's content, so the fragment is parsed again on every
        // recomposition of this lambda.
        val body = Jsoup.parseBodyFragment(html).body()
        // The links' tag name is hidden and jsoup refuses an empty one: no element is marked.
        val elements = org.jsoup.select.Elements()
        // The colour is stored as the decimal string of its ARGB int, so that it can travel as an
        // element attribute. Each element would also get a 1-based index as its id.
        val linkHoverColor = LINK_HOVER_COLOR.current().toArgb().toString()
        elements.forEachIndexed { index, element ->
            element.attr(strings[2], linkHoverColor)
            element.attr(strings[41], "${index + 1}")
        }
        Container(body.childNodes())
    }
}

/**
 * Lays out nodes top to bottom. Consecutive inline nodes are grouped into one Content so they flow
 * as a single text, while each node of a block run is rendered on its own. Header tags map to
 * levels 1 to 6 with the matching h1 to h6 typography. Two tags get a nested Container with half a
 * unit of vertical padding. An unknown element recurses as a Container if it is a block, and is
 * rendered as text otherwise.
 */
@Composable
internal fun ColumnScope.Container(
    nodes: List<Node>,
    modifier: Modifier = Modifier
) {
    val bodyStyle = MaterialTheme.typography.body1
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val inline = nodes.groupInlineElements()
        inline.forEach {
            if (it.isBlock) {
                it.nodes.forEach { element ->
                    when (element) {
                        is TextNode -> Content(listOf(element), bodyStyle)
                        is Element -> {
                            when (element.tagName()) {
                                strings[39] -> Elements.Header(1, element.childNodes(), MaterialTheme.typography.h1)
                                strings[25] -> Elements.Header(2, element.childNodes(), MaterialTheme.typography.h2)
                                strings[65] -> Elements.Header(3, element.childNodes(), MaterialTheme.typography.h3)
                                strings[6] -> Elements.Header(4, element.childNodes(), MaterialTheme.typography.h4)
                                strings[57] -> Elements.Header(5, element.childNodes(), MaterialTheme.typography.h5)
                                strings[31] -> Elements.Header(6, element.childNodes(), MaterialTheme.typography.h6)
                                "" -> Elements.Paragraph(element.childNodes(), bodyStyle)
                                strings[17], strings[43] -> Container(element.childNodes(), Modifier.padding(vertical = 0.5.unit))
                                strings[33] -> Container(element.childNodes())
                                strings[32] -> Content(element.childNodes(), bodyStyle)
                                strings[30] -> Elements.Li(element.childNodes(), bodyStyle)
                                strings[48] -> Elements.Img(element)
                                else -> if (element.isBlock) Container(element.childNodes()) else Content(listOf(element), bodyStyle)
                            }
                        }
                    }
                }
            } else {
                Content(it.nodes, bodyStyle)
            }
        }
    }
}

/**
 * Text nodes and any other non-element nodes count as inline. Elements use jsoup's block flag for
 * their tag.
 */
private val Node.isBlock: Boolean
    get() = (this as? Element)?.isBlock ?: false

// Groups consecutive nodes into runs that are either all block or all inline.
private fun List<Node>.groupInlineElements(): List<NodeGroup> =
    fold(mutableListOf<NodeGroup>()) { groups, node ->
        val last = groups.removeLastOrNull()
        // The last group is popped and either extended or put back, so order is kept. For example,
        // [div, text, b, p] becomes block(div), inline(text, b), block(p). An empty list gives no
        // groups.
        when {
            last == null -> groups.add(NodeGroup(node.isBlock, mutableListOf(node)))
            // The XOR is true only when the kinds differ, so the popped group is restored before a
            // new group starts.
            last.isBlock xor node.isBlock -> {
                groups.add(last)
                groups.add(NodeGroup(node.isBlock, mutableListOf(node)))
            }
            else -> groups.add(last.apply { nodes.add(node) })
        }
        groups
    }

@Composable
internal fun ExternalIconContent() {
    // Places the external-link icon after a quarter-unit gap and 1dp lower than the row's top.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = Modifier.padding(top = 1.dp)
    ) {
        Spacer(Modifier.width(0.25.unit))
        ExternalLinkIcon()
    }
}

@Composable
internal fun Content(
    nodes: List<Node>,
    style: TextStyle,
    modifier: Modifier = Modifier
) {
    // An empty list, or a lone blank text node, renders nothing. Several blank nodes still produce
    // a text.
    if (nodes.isEmpty() || nodes.size == 1 && nodes.first() is TextNode && (nodes.first() as TextNode).text().isBlank()) return
    val density = LocalDensity.current
    val resourceLoader = LocalExternalResourceLoader.current

    val scope = rememberCoroutineScope()
    // The icon placeholder is body1 size plus 2sp tall and 2sp wider than that. With a 14sp body1
    // it is 18sp wide and 16sp tall.
    val externalLinkIconFontSize = with(MaterialTheme.typography.body1.fontSize) { value + 2 }.sp
    val externalLinkContentFontSize = with(externalLinkIconFontSize.value) { this + 2 }.sp
    val contentStyle = MaterialTheme.typography.body1
    // The map is remembered with no keys, so it is created once per composition of Content. Being
    // a state map, later image entries trigger recomposition. It holds two icon entries, one in
    // the secondary colour and one in the hover colour.
    val inlineContent = remember {
        mutableStateMapOf<String, InlineTextContent>().also {
            it[strings[24]] = InlineTextContent(
                Placeholder(externalLinkContentFontSize, externalLinkIconFontSize, PlaceholderVerticalAlign.Center)
            ) {
                CompositionLocalProvider(
                    LocalContentColor provides MaterialTheme.colors.secondary,
                    LocalTextStyle provides contentStyle
                ) {
                    ExternalIconContent()
                }
            }
            it[strings[8]] = InlineTextContent(
                Placeholder(externalLinkContentFontSize, externalLinkIconFontSize, PlaceholderVerticalAlign.Center)
            ) {
                CompositionLocalProvider(
                    LocalContentColor provides LINK_HOVER_COLOR.current(),
                    LocalTextStyle provides contentStyle
                ) {
                    ExternalIconContent()
                }
            }
        }
    }

    val hoveredLinkId = remember { mutableStateOf<String?>(null) }
    val text = with(AnnotatedString.Builder()) {
        // This callback returns the inline-content id to use for an image. While the url has no
        // entry, it launches a load and returns strings[47]; once the entry exists, the url itself
        // is the id.
        processNodes(nodes, MaterialTheme.typography, MaterialTheme.colors, { url, width, height ->
            if (!inlineContent.contains(url)) {
                scope.launch {
                    // If the loader returns null, no entry is stored and the fallback id stays in
                    // the text.
                    val data = resourceLoader.load(url) ?: return@launch
                    val image = SkiaImage.makeFromEncoded(data)
                    val aspectRatio = image.width.toFloat() / image.height
                    // An explicit width comes first, then height times the aspect ratio, then the
                    // image's pixel width, capped at 392. For example, an 800×400 image with
                    // height 100 gets width 200; with no attributes it gets 800, clamped to 392,
                    // and so a height of 196.
                    val widthDp = (if (width != null) { // custom
                        width
                    } else if (height != null) { // based by height
                        (height * aspectRatio).toInt()
                    } else { // original
                        image.width
                    }).coerceAtMost(566 - 174) // clamp
                        .dp.value
                    // The height comes from the clamped width and the aspect ratio, so clamping
                    // keeps the image's proportions.
                    val heightDp = (widthDp / aspectRatio).dp.value
                    // Placeholder sizes are text units, so the dp size is converted with the
                    // current density.
                    val inlineImageSP = with(density) {
                        widthDp.dp.toSp() to heightDp.dp.toSp()
                    }
                    // Writing the entry recomposes Content. The next build returns the url as the
                    // id, and the placeholder then shows the image.
                    inlineContent[url] = InlineTextContent(
                        Placeholder(
                            inlineImageSP.first,
                            inlineImageSP.second,
                            PlaceholderVerticalAlign.TextCenter
                        )
                    ) {
                        SimpleHtmlViewInlineImage(url, density, image, widthDp.dp, heightDp.dp, data)("")
                    }
                }
                strings[47]
            } else {
                url
            }
        }, hoveredLinkId.value)
        toAnnotatedString()
    }
    val linkHandler = LocalOsIntegration.current
    val window = LocalApplicationWindow.current
    // onTextLayout fills this in, and the tap and move handlers use it to map a pointer offset to
    // a character.
    val layoutResult = remember { mutableStateOf<TextLayoutResult?>(null) }

    BasicText(
        modifier = modifier
            .pointerInput(text) {
                detectTapGestures(
                    onTap = {
                        layoutResult.value?.getLinkAnnotationAtOffset(text, it)?.let {
                            linkHandler.open(it.item)
                        }
                    }
                )
            }
            .pointerMoveFilter(
                onMove = {
                    val layout = layoutResult.value
                    val isLink = layout?.getLinkAnnotationAtOffset(text, it) != null
                    if (isLink) {
                        // When the pointer is over a link, the hovered id comes from the linkIdTag
                        // annotation at that spot. Changing it rebuilds the text so that link
                        // takes the hover colour.
                        hoveredLinkId.value = layout
                            ?.getAnnotationAtOffset(text, it, linkIdTag)
                            ?.item
                    } else {
                        hoveredLinkId.value = null
                    }
                    val cursor = if (isLink) Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) else Cursor.getDefaultCursor()
                    if (window.window?.cursor != cursor) {
                        window.window?.cursor = cursor
                    }
                    false
                },
                onExit = remember(hoveredLinkId) {
                    {
                        hoveredLinkId.value = null
                        window.window?.cursor = Cursor.getDefaultCursor()
                        false
                    }
                }
            ),
        text = text,
        style = style.copy(color = LocalContentColor.current),
        onTextLayout = remember(layoutResult) { { result: TextLayoutResult -> layoutResult.value = result } },
        inlineContent = inlineContent
    )
}

/**
 * Appends text and recurses into child nodes. Each push is matched by a pop after the element's
 * children, so styles and annotations nest and cover only that element's text.
 */
private fun AnnotatedString.Builder.processNodes(
    nodes: List<Node>,
    typography: Typography,
    colors: Colors,
    addInlineImage: (url: String, width: Int?, height: Int?) -> String,
    hoveredLinkId: String? = null
) {
    nodes.forEachIndexed { index, node ->
        if (node is TextNode) {
            val previous =
                if (index == 0) {
                    null
                } else {
                    nodes[index - 1]
                }
            // Leading space is trimmed for the first node, after a text node ending in a space,
            // and after an element tagged strings[63]. For example, " world" after the text "hello
            // " becomes "world", but after a bold element it keeps its space.
            var text = node.text().replace(whitespaces, "")
            if (previous != null && (previous as? TextNode)?.text()?.endsWith(' ') != true) {
                if ((previous as? Element)?.tagName() == strings[63]) {
                    text = text.trimStart()
                }
            } else {
                text = text.trimStart()
            }
            // Text that is blank after trimming adds nothing.
            if (text.isNotBlank()) {
                append(text)
            }
        }
        if (node is Element) {
            when (node.tagName()) {
                "", strings[36] -> {
                    pushStyle(SpanStyle(fontStyle = FontStyle.Italic))
                    processNodes(node.childNodes(), typography, colors, addInlineImage, hoveredLinkId)
                    pop()
                }
                strings[15], "" -> {
                    pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
                    processNodes(node.childNodes(), typography, colors, addInlineImage, hoveredLinkId)
                    pop()
                }
                "" -> {
                    // The hover colour is used when this link's id equals the hovered id. toInt
                    // throws if the colour attribute is not an integer.
                    val url = node.attr(strings[53])
                    val id = node.attr(strings[56])

                    val isCurrentHovered = id == hoveredLinkId
                    val color = if (isCurrentHovered) {
                        Color(node.attr(strings[5]).toInt())
                    } else {
                        colors.secondary
                    }
                    pushStyle(SpanStyle(color = color))

                    // Both annotations span the child text and the trailing icon, so hovering or
                    // tapping the icon also hits the link. The three pops close these two
                    // annotations and the colour style.
                    pushStringAnnotation(strings[60], url)
                    pushStringAnnotation(strings[29], id)
                    processNodes(node.childNodes(), typography, colors, addInlineImage, hoveredLinkId)
                    appendInlineContent(if (isCurrentHovered) strings[11] else strings[42])
                    pop()
                    pop()
                    pop()
                }
                strings[55] -> {
                    // Width and height go through toIntOrNull, so a missing or non-numeric value
                    // becomes null and falls to the next sizing rule. The alternate text,
                    // strings[20] when the attribute is empty, is shown while the id has no inline
                    // content.
                    val id = addInlineImage(
                        node.attr(strings[13]),
                        node.attr(strings[34]).toIntOrNull(),
                        node.attr(strings[59]).toIntOrNull()
                    )
                    appendInlineContent(id, node.attr(strings[12]).ifEmpty { strings[20] })
                }
                // This tag becomes a newline. Any other element adds its children's text without
                // extra styling.
                strings[23] -> append("\n")
                else -> processNodes(node.childNodes(), typography, colors, addInlineImage, hoveredLinkId)
            }
        }
    }
}

/**
 * Maps the pointer to the nearest character offset and returns the first annotation with the given
 * tag covering it. Positions beside a line resolve to that line's nearest character, so they can
 * still hit a link.
 */
private fun TextLayoutResult.getAnnotationAtOffset(
    linksAnnotatedString: AnnotatedString,
    offset: Offset,
    tag: String
): AnnotatedString.Range<String>? {
    val pos = getOffsetForPosition(offset)
    return linksAnnotatedString.getStringAnnotations(pos, pos).firstOrNull { it.tag == tag }
}

private fun TextLayoutResult.getLinkAnnotationAtOffset(
    linksAnnotatedString: AnnotatedString,
    offset: Offset
): AnnotatedString.Range<String>? {
    // Both the tap handler and the hover handler use this tag to decide whether the pointer is
    // over a link.
    return getAnnotationAtOffset(linksAnnotatedString, offset, strings[3])
}
