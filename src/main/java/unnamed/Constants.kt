/*
 * Holds the app's shared constants: window sizes, padding, theme colors and link strings. The link
 * strings come from XOR-encoded tables that are decoded once, when the file's properties
 * initialize in declaration order. STRINGS and OS_ARG_STRINGS must therefore stay above every
 * value that indexes them, including the report URL built from the running OS and build version.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.OS
import jewel.getUnit

// XOR masks for the encoded string tables below
private val STRING_MASK = intArrayOf(115, 52, 26, 57, 90, 119, 81)
private val OS_ARG_MASK = intArrayOf(127, 40, 25, 75, 113, 122, 101)

/**
 * Two decode passes fill one list; if nothing decodes, a 12-entry fallback keeps indexes 0 to 11
 * in range for the lookups below.
 */
private val STRINGS: Array<String> = ArrayList<String>().apply {
    decodeBlob("", 35, 52, 0x51, STRING_MASK, this)
    decodeBlob("", 25, 5, 0x51, STRING_MASK, this)
}.toTypedArray().let { if (it.isEmpty()) Array(12) { "" } else it }

/**
 * If nothing decodes, the 1-entry fallback keeps index 0 valid for generateReportIssueUrl.
 */
private val OS_ARG_STRINGS: Array<String> = ArrayList<String>().apply {
    decodeBlob("", 14, 93, 0x65, OS_ARG_MASK, this)
}.toTypedArray().let { if (it.isEmpty()) Array(1) { "" } else it }

const val APP_WINDOW_WIDTH = 440
const val APP_WINDOW_HEIGHT = 700

const val APP_WINDOW_HEIGHT_SCREEN_RATIO = 0.8
const val APP_WINDOW_OFFSET = 5

private fun generateReportIssueUrl(): String {

    val osList = listOf(
        STRINGS[8],
        STRINGS[1],
        STRINGS[2]
    )

    val kernelName = OS.kernelName

    // Drops the entry equal to the running kernel name, so two names remain after a match and all
    // three if none matches; each survivor is prefixed and then joined.
    val otherOses = osList.filterNot { it == kernelName }
        .joinToString(STRINGS[7]) {
            OS_ARG_STRINGS[0] + it
        }

    // Pieces are concatenated in a fixed order: table string, build version, table string, other
    // OSes, table string, current kernel name.
    return STRINGS[9] +
            Build.version +
            STRINGS[3] +
            otherOses +
            STRINGS[6] +
            kernelName
}

@JvmField
val FAQ_URL = STRINGS[5]
@JvmField
val JBA_REGISTER_URL = STRINGS[0]
@JvmField
val SHORTCUTS_URL = STRINGS[4]

@JvmField
val HOMEPAGE_URL = STRINGS[10]
@JvmField
val BLOG_URL = STRINGS[11]

/**
 * Computed once at file initialization, so it reflects the OS and build seen at startup.
 */
val REPORT_ISSUE_URL: String = generateReportIssueUrl()

val APP_HORIZONTAL_PADDING = getUnit(3)

// Placeholder art of the program: its icon, and the logo in the main screen's header
const val APP_ICON = "app-icon.png"
const val APP_LOGO = "app-logo.png"
val APP_VERTICAL_PADDING = getUnit(2)

val HEADER_BACKGROUND = Color(0xFF121314)
val HOVER_BACKGROUND = FeatureColor(Color(0xFFEBF6FF), Color(0xFF2E3338))

/**
 * Reuses the hover background's light value, so only the dark shade differs from HOVER_BACKGROUND.
 */
val MENU_HOVER_BACKGROUND = FeatureColor(HOVER_BACKGROUND.light, Color(0xFF3E4347))

val SECONDARY_TEXT_COLOR = FeatureColor(Color(0xFF737577), Color(0xFF80929D))
val WARNING_TEXT_COLOR = FeatureColor(Color(0xFFCC8B00), Color(0xFFEDA200))

val LINK_HOVER_COLOR = FeatureColor(Color(0xFF1264CC), Color(0xFF7CBAF7))

/**
 * One-argument colors use the same value in both themes, because dark defaults to light.
 */
val DIVIDER_COLOR = FeatureColor(Color(0xFFE5E9ED))

val DIALOG_BACKGROUND = FeatureColor(HEADER_BACKGROUND, Color(0xFF363A40))
val DIALOG_TITLE_COLOR = FeatureColor(Color(0xFFF1F1F2))
val DIALOG_TEXT_COLOR = FeatureColor(Color(0xFF989899))

val NEW_INDICATOR_CONTENT_COLOR = FeatureColor(Color.White)
val NEW_INDICATOR_BACKGROUND = FeatureColor(Color(0xFFEA368A))

// Splits a blob of length-prefixed chunks and decodes every chunk into [out]
private fun decodeBlob(
    blob: String,
    firstLength: Int,
    key: Int,
    singleMask: Int,
    mask: IntArray,
    out: MutableList<String>
) {
    // The first chunk has no prefix and is firstLength long. After each chunk, the next char's
    // code gives the next length, and index++ skips that prefix char. For example, with
    // firstLength 3 and a 6-char blob holding a char of code 2 at position 3, the chunks are 0..3
    // and 4..6, and index 6 ends the loop.
    var length = firstLength
    var index = -1
    // An empty blob adds nothing to out.
    while (blob.isNotEmpty()) {
        index++
        out.add(decodeChunk(blob.substring(index, index + length), key, singleMask, mask))
        index += length
        if (index >= blob.length) break
        length = blob[index].code
    }
}

private fun decodeChunk(chunk: String, key: Int, singleMask: Int, mask: IntArray): String {
    val chars = chunk.toCharArray()
    // Single-char chunks get an extra XOR with singleMask before the shared pass.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor singleMask).toChar()
    }
    for (i in chars.indices) {
        // The mask is indexed modulo 7, so it needs at least seven entries. With key 1 and a mask
        // entry of 3, the char is XORed with 2, and applying the same XOR twice restores the
        // input.
        chars[i] = (chars[i].code xor (key xor mask[i % 7])).toChar()
    }
    // intern returns the pooled canonical instance, so equal decoded strings share one object.
    return String(chars).intern()
}
