/*
 * Attaches a test tag to the max-heap input as a function object that Modifier.semantics can take
 * directly. The tag is slot 1 of a two-slot table built when the object is initialised: each
 * packed chunk goes through prepare, then through decrypt with key 21.
 */
package compose.views.tools.installed.components

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag

object MaxHeapTestTag : (SemanticsPropertyReceiver) -> Unit {

    override fun invoke(receiver: SemanticsPropertyReceiver) {
        // Tests that look up this node by tag must use this same decoded string.
        receiver.testTag = strings[1]
    }

    // Packed encrypted strings: the first chunk is 15 chars long, each further chunk is prefixed by its length.
    private val strings: Array<String> = run {
        val packed = ""
        // Both slots start as empty strings, so a slot the loop never reaches still holds a
        // String.
        val result = Array(2) { "" }
        var count = 0
        var chunkLength = '\u000f'.code
        var index = -1
        while (packed.isNotEmpty()) {
            index++
            result[count++] = decrypt(21, prepare(packed.substring(index, index + chunkLength)))
            index += chunkLength
            // The loop stops once index passes the end; otherwise the char at index gives the next
            // chunk's length, and the index++ above skips it.
            if (index >= packed.length) break
            chunkLength = packed[index].code
        }
        result
    }

    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size == 1) {
            // Only one-char chunks get the extra XOR with 0xa.
            chars[0] = (chars[0].code xor 0xa).toChar()
        }
        return chars
    }

    // XORs every char with the key and a repeating 7-entry table.
    private fun decrypt(key: Int, chars: CharArray): String {
        for (position in chars.indices) {
            // Position 9 gives 9 % 7 = 2, so mask 19, and with key 21 the char is XORed with 21
            // xor 19 = 6.
            val mask = when (position % 7) {
                0 -> 87
                1 -> 120
                2 -> 19
                3 -> 61
                4 -> 44
                5 -> 74
                else -> 10
            }
            chars[position] = (chars[position].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
