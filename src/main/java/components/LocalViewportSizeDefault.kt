/*
 * Acts as a function returning IntSize whose only behaviour is to throw: invoke calls error with a
 * message built once by running prepareChars and then decodeString over a character array. The
 * message is fixed when the object is first used, so every call fails with the same text.
 */
package components

import androidx.compose.ui.unit.IntSize

internal object LocalViewportSizeDefault : () -> IntSize  {
    private val errorMessage: String = decodeString(22, prepareChars(""))

    override fun invoke(): IntSize {
        // error always throws IllegalStateException, so no IntSize is ever returned to the caller.
        return error(errorMessage)
    }

    // Prepares an obfuscated string literal for decoding.
    private fun prepareChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            // A one-character input gets an extra XOR with 0x21 before decodeString's rotating
            // pass.
            chars[0] = (chars[0].code xor 0x21).toChar()
        }
        return chars
    }

    // Decodes an obfuscated string literal with a rotating key.
    private fun decodeString(seed: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val key =
                    when (i % 7) {
                        0 -> 119
                        1 -> 25
                        2 -> 24
                        3 -> 57
                        4 -> 69
                        5 -> 75
                        else -> 33
                    }
            // The key cycles every seven indices, so index 8 uses the same key as index 1 (25),
            // combined with the seed.
            chars[i] = (chars[i].code xor (seed xor key)).toChar()
        }
        return String(chars).intern()
    }
}
