/*
 * Opens a fixed link through the OS integration manager. The link comes from a two-entry string
 * table built once at load: a packed string is split into length-prefixed chunks and each chunk is
 * XOR-decoded.
 */
package views

import com.jetbrains.toolbox.OSIntegrationManager

// Encoded strings, decoded once when this file is loaded
private val menuStrings: Array<String> = run {
    val packed = ""
    val decoded = Array(2) { "" }
    var index = 0
    // The first chunk's length is fixed here. Every later length is read from the character just
    // before its chunk.
    var chunkLength = '/'.code
    var offset = -1
    while (packed.isNotEmpty()) {
        // Steps past the length character. On the first pass this moves offset from -1 to 0.
        offset++
        decoded[index++] = decodeMenuString(73, prepareMenuChars(packed.substring(offset, offset + chunkLength)))
        offset += chunkLength
        // Stops once no length character follows the last chunk.
        if (offset >= packed.length) break
        chunkLength = packed[offset].code
    }
    decoded
}

internal suspend fun openMessageUrl(uriHandler: OSIntegrationManager) {
    uriHandler.openUrl(menuStrings[1])
}

private fun prepareMenuChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        // A one-character chunk gets an extra XOR with 0xa before the shared decoding.
        chars[0] = (chars[0].code xor 0xa).toChar()
    }
    return chars
}

private fun decodeMenuString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 82
            1 -> 99
            2 -> 41
            3 -> 54
            4 -> 118
            5 -> 83
            else -> 10
        }
        // The key is combined with a mask that repeats every seven positions; for example, index 0
        // uses 73 xor 82 = 27.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
