/*
 * Wraps opening a local tool entry's folder as a suspend function value, so callers can launch it
 * in a coroutine. invoke passes entry.fullPath to the OS integration manager.
 */
package components

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel


import kotlinx.coroutines.CoroutineScope

internal class OpenToolPathAction(
    private val osIntegration: OSIntegrationManager,
    private val entry: ApplicationManagerModelLocalEntryModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        osIntegration.openPath(entry.fullPath)
    }

    private companion object {
        /**
         * Decoded once when the companion initialises, using key 40; single-character input is
         * first XORed with 0x21.
         */
        private val stateErrorMessage = decryptString("")

        private fun decryptString(blob: String): String = decrypt(40, toChars(blob))

        private fun toChars(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x21).toChar()
            }
            return chars
        }

        private fun decrypt(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 45
                    1 -> 33
                    2 -> 32
                    3 -> 80
                    4 -> 19
                    5 -> 74
                    else -> 33
                }
                // Each char is XORed with key xor mask, for example 40 xor 45 = 5 at position 0.
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
