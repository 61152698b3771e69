package components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

private const val openingStateDuration = 3000L

// Decodes the string table once, chunk by chunk; each chunk's length is read from the character just before it.
internal val projectsStrings: Array<String?> = run {
    val table = arrayOfNulls<String>(48)
    var index = 0
    var source = ""
    var length = "".length
    var chunkLength = '\r'.code
    var offset = -1
    table.fill("")
    outer@ while (source.isNotEmpty()) {
        var key = 66
        offset++
        var chunk = source.substring(offset, offset + chunkLength)
        var stage = -1
        while (true) {
            val decoded = fromCharsWithKey(key, toCharsForKey(chunk))
            if (stage == 0) {
                table[index++] = decoded
                offset += chunkLength
                if (offset < length) {
                    chunkLength = source[offset].code
                } else {
                    break@outer
                }
            } else {
                table[index++] = decoded
                offset += chunkLength
                if (offset < length) {
                    chunkLength = source[offset].code
                    continue@outer
                }
                source = ""
                length = "".length
                chunkLength = '8'.code
                offset = -1
            }
            key = 59
            offset++
            chunk = source.substring(offset, offset + chunkLength)
            stage = 0
        }
    }
    table
}

val ApplicationManagerModelProjectEntry.openingKey: String
    get() = key + projectsStrings[7]
