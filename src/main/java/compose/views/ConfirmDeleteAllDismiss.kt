/*
 * Closes the delete-all confirmation. Invoking the object logs a fixed debug message, which is
 * decoded once when the companion loads. It then sets the Boolean state that keeps the
 * confirmation open to false.
 */
package compose.views

import androidx.compose.runtime.MutableState
import org.tinylog.kotlin.Logger

class ConfirmDeleteAllDismiss(
    private val confirmDeleteAllState: MutableState<Boolean>
) : () -> Unit {
    companion object {
        private val deleteAllLogMessage = unmask(37, toMaskedChars(""))

        private fun toMaskedChars(text: String): CharArray {
            val chars = text.toCharArray()
            // Only a one-character input gets this extra XOR with 0x7b; longer arrays pass to
            // unmask unchanged.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x7b).toChar()
            }
            return chars
        }

        // Reverses the per-position XOR masking of a stored string constant.
        private fun unmask(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 64
                    1 -> 13
                    2 -> 87
                    3 -> 1
                    4 -> 73
                    5 -> 98
                    else -> 123
                }
                // Each char is XORed with key xor a mask that cycles every seven positions; at
                // index 8 the mask is 13, so the factor is 37 xor 13 = 40.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

    override fun invoke() {
        Logger.debug(deleteAllLogMessage)
        confirmDeleteAllState.value = false
    }
}
