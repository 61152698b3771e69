/*
 * Gives each Tab a composable title translated from its name through LocalI18n, and builds a
 * private string table by XOR-decoding two encoded parts chunk by chunk, each part with its own
 * key.
 */
package navigation

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.i18n.i18n

val Tab.title: String
    @Composable get() = LocalI18n.current.tr(name)

private fun __for_gettext() {
    i18n.tr(strings[1])
    i18n.tr(strings[0])
}

private val strings: Array<String> = buildStrings()

// Decodes the string table from two encoded parts; every chunk after the first is prefixed by its length.
private fun buildStrings(): Array<String> {
    var encrypted = ""
    val stringCount = 5
    val stringTable = arrayOfNulls<String>(stringCount)
    var key = 72
    var stringTableIndex = 0
    var chunkLength = 5
    var stringIndex = -1
    var secondPart = false
    // Filling every slot with an empty string lets the unchecked cast at the end hold for slots
    // the loop never writes.
    stringTable.fill("")
    while (encrypted.isNotEmpty()) {
        stringIndex++
        stringTable[stringTableIndex++] =
            decryptString(key, toXorChars(encrypted.substring(stringIndex, stringIndex + chunkLength)))
        stringIndex += chunkLength
        if (stringIndex < encrypted.length) {
            // The character after a chunk holds the next chunk's length as its code; the increment
            // at the loop top skips it.
            chunkLength = encrypted[stringIndex].code
            continue
        }
        // The loop stops after the second part; after the first it resets the key, chunk length
        // and index.
        if (secondPart) break
        secondPart = true
        encrypted = ""
        key = 12
        chunkLength = 6
        stringIndex = -1
    }

    @Suppress("UNCHECKED_CAST")
    return stringTable as Array<String>
}

private fun toXorChars(encrypted: String): CharArray {
    val charArray = encrypted.toCharArray()
    // Single-character chunks get an extra XOR with 0x75 before the shared decoding.
    if (encrypted.length < 2) {
        charArray[0] = (charArray[0].code xor 0x75).toChar()
    }
    return charArray
}

private fun decryptString(seed: Int, char: CharArray): String {
    val keySequence = intArrayOf(65, 96, 38, 49, 78, 74, 117)

    for (i in char.indices) {
        // Character i is XORed with seed XOR keySequence[i % 7], so the mask repeats every seven
        // characters.
        char[i] = (char[i].code xor (seed xor keySequence[i % keySequence.size])).toChar()
    }
    return String(char).intern()
}
