/*
 * Starts the deletion confirmation for one application. Invoking the object logs a decoded prefix
 * followed by the application's display name. It then stores that application in the nullable
 * confirmation state, where a non-null value marks the application awaiting confirmation and
 * ConfirmDeleteDismiss resets it to null.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo.Companion.Application
import org.tinylog.kotlin.Logger

class SelectLeftoverDirectory(
    private val application: Application,
    private val confirmDeleteState: MutableState<Application?>
) : () -> Unit {
    companion object {
        private val selectionLogPrefix = unmask(19, toMaskedChars(""))

        private fun toMaskedChars(text: String): CharArray {
            val chars = text.toCharArray()
            // Only a one-character input is XORed with 0x27 here; longer arrays pass to unmask
            // unchanged.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x27).toChar()
            }
            return chars
        }

        // Reverses the per-position XOR masking of a stored string constant.
        private fun unmask(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 93
                    1 -> 102
                    2 -> 79
                    3 -> 55
                    4 -> 110
                    5 -> 44
                    else -> 39
                }
                // The factor is key xor the mask for this position; at index 0 it is 19 xor 93 =
                // 78.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

    override fun invoke() {
        Logger.debug(selectionLogPrefix + application.displayName)
        confirmDeleteState.value = application
    }
}
