/*
 * Shows a Win32 tray notification for one tray icon, passing the first entry of a string table and
 * the caller's text as wide strings. The table is built once in the companion object.
 * decodeStrings splits an encoded string into length-prefixed chunks, toMaskedChars pre-masks
 * one-character chunks, and decode XORs every char with a key that depends on its position.
 */
package unnamed

import com.jetbrains.toolbox.interop.NativeInteropWin32
import com.sun.jna.WString

internal class ShowTrayNotification(
    val trayIcon: TrayIcon
)  {
    suspend operator fun invoke(content: String) {
        NativeInteropWin32.showNotification(trayIcon.trayIconPtr, WString(strings[0]), WString(content))
    }

    private companion object {
        // Encoded string table, decoded once when the class is loaded.
        val strings: Array<String> = decodeStrings()

        fun decodeStrings(): Array<String> {
            val encoded = ""
            val result = arrayOfNulls<String>(2)
            var count = 0
            val length = encoded.length
            // The first chunk's length is fixed here; each later length is read from the char that
            // follows the previous chunk.
            var chunkLength = '\u0011'.code
            var index = -1
            result.fill("")
            while (encoded.isNotEmpty()) {
                index++
                result[count++] = decode(114, toMaskedChars(encoded.substring(index, index + chunkLength)))
                index += chunkLength
                if (index >= length) {
                    break
                }
                chunkLength = encoded[index].code
            }
            @Suppress("UNCHECKED_CAST")
            return result as Array<String>
        }

        fun toMaskedChars(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x4d).toChar()
            }
            return chars
        }

        fun decode(key: Int, chars: CharArray): String {
            for (position in chars.indices) {
                val mask = when (position % 7) {
                    0 -> 41
                    1 -> 44
                    2 -> 2
                    3 -> 19
                    4 -> 15
                    5 -> 78
                    else -> 77
                }
                // At position 0 the mask is 41, so with key 114 each char is XORed with 114 xor 41
                // = 91; the masks repeat every 7 chars.
                chars[position] = (chars[position].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
