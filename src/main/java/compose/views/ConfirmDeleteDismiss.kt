/*
 * Cancels deletion of one application. Invoking the object logs a decoded prefix joined with the
 * application's display name. It then sets the nullable application state to null, so no
 * application is left awaiting confirmation.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo.Companion.Application
import org.tinylog.kotlin.Logger

class ConfirmDeleteDismiss(private val application: Application, private val confirmDeleteState: MutableState<Application?>) : () -> Unit {
    companion object {
        private val applicationLogPrefix = unmask(35, toMaskedChars(""))

        private fun toMaskedChars(text: String): CharArray {
            val chars = text.toCharArray()
            // A one-character input gets an extra XOR with 0xc here; arrays of any other length
            // are handled by unmask alone.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0xc).toChar()
            }
            return chars
        }

        // Reverses the per-position XOR masking of a stored string constant.
        private fun unmask(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 10
                    1 -> 27
                    2 -> 37
                    3 -> 28
                    4 -> 103
                    5 -> 43
                    else -> 12
                }
                // The XOR factor is key xor the mask for this position; at index 3 it is 35 xor 28
                // = 63, and applying it twice restores the char.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

    override fun invoke() {
        Logger.debug(applicationLogPrefix + application.displayName)
        confirmDeleteState.value = null
    }
}
