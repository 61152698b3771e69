/*
 * Draws two stacked proxy credential inputs: a username read from the current settings snapshot,
 * and a password kept in a separate mutable state and masked on screen. The change handlers are
 * objects built from the settings manager, and the password handler also gets the password state.
 * Placeholder texts come from a string table that the companion object fills once at class load by
 * splitting length-prefixed blocks and XOR-decoding each entry, then translating it through i18n.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.PasswordVisualTransformation

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings

import jewel.Input

import org.xnap.commons.i18n.I18n

internal class ProxySectionRowContent(
    val i18n: I18n,
    val settingsDelegate: State<SelfSettings>,
    val settingsManager: SettingsManager,
    val savedPasswordDelegate: MutableState<String>
) {

    @Composable
    operator fun invoke(
        scope: RowScope
    ) {
        Column {
            // The username is read from settingsDelegate.value during composition, so a new
            // settings value recomposes this input.
            Input(
                settingsDelegate.value.proxy.auth.username,
                onChange = ProxyUsernameChanged(settingsManager),
                placeholder = i18n.tr(STRINGS[4])
            )
            // The password shown comes from savedPasswordDelegate rather than the settings object,
            // and the same state is passed to the change handler.
            Input(
                savedPasswordDelegate.value,
                onChange = ProxyPasswordChanged(settingsManager, savedPasswordDelegate),
                placeholder = i18n.tr(STRINGS[1]),
                visualTransformation = PasswordVisualTransformation()
            )
        }
    }

    private companion object {
        // String table decoded from two length-prefixed blocks at class load
        private val STRINGS: Array<String?> = arrayOfNulls<String>(8).also { strings ->
            val count = decodeBlock("", 66, 27, strings, 0)
            decodeBlock("", 52, 74, strings, count)
        }

        /**
         * The first entry has length firstLength, and each later entry is preceded by one char
         * whose code gives its length. The method returns the next free slot, so the second block
         * continues filling the table where the first stopped.
         */
        private fun decodeBlock(data: String, key: Int, firstLength: Int, into: Array<String?>, start: Int): Int {
            var count = start
            var length = firstLength
            var index = 0
            into.fill("")
            while (data.isNotEmpty()) {
                into[count++] = decode(key, unmask(data.substring(index, index + length)))
                index += length
                if (index >= data.length) {
                    return count
                }
                // Each following entry is prefixed by its length
                length = data[index].code
                index++
            }
            return count
        }

        private fun unmask(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size == 1) {
                // Only one-character entries get this extra XOR with 0x6e before the keyed pass.
                chars[0] = (chars[0].code xor 0x6e).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // Each char is XORed with key xor a mask chosen by its position modulo 7; with key
                // 66, index 0 uses 66 xor 91 = 25, and index 7 wraps back to the same mask.
                val mask = when (i % 7) {
                    0 -> 91
                    1 -> 40
                    2 -> 15
                    3 -> 127
                    4 -> 24
                    5 -> 44
                    else -> 110
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            // Interning makes equal decoded strings share one instance.
            return String(chars).intern()
        }
    }
}
