/*
 * Shows the two links offered when no account is signed in: one starts the provider's login flow
 * and the other opens a registration URL, and each logs a mouse-triggered analytics event. The
 * link labels and the URL come from a string table that the companion object builds once. Labels
 * go through i18n.tr before they are shown.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.Link
import jewel.unit
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

internal class AnonymousCardLinks(
    private val i18n: I18n,
    private val jba: JetBrainsAccountProvider,
    private val statisticsManager: StatisticsManager,
) {

    companion object {
        // Label table, decoded once from the obfuscated blobs
        private val labels: Array<String> = ArrayList<String>(6).apply {
            decodeBlob("", 84, 35, this)
            decodeBlob("", 100, 23, this)
        }.toTypedArray().let { if (it.isEmpty()) Array(6) { "" } else it }

        // Each blob holds length-prefixed segments; the first segment's length is given
        private fun decodeBlob(blob: String, key: Int, firstLength: Int, target: MutableList<String>) {
            // Segments are laid end to end, and the single character after each segment gives the
            // next segment's length; for example, firstLength 3 over "abc" + char(2) + "de" yields
            // "abc" and then "de".
            var position = 0
            var length = firstLength
            while (blob.isNotEmpty()) {
                target.add(decode(key, prepare(blob.substring(position, position + length))))
                position += length
                // Stops once the read position reaches the end of the blob, so a final segment
                // needs no trailing length character.
                if (position >= blob.length) {
                    return
                }
                length = blob[position].code
                position++
            }
        }

        /**
         * Only one-character segments get an extra XOR with 0x49 here; longer segments go to
         * decode unchanged.
         */
        private fun prepare(segment: String): CharArray {
            val chars = segment.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x49).toChar()
            }
            return chars
        }

        /**
         * Each character is XORed with key xor a shift that repeats every 7 positions; for
         * example, index 8 gives 8 % 7 = 1, shift 4, and with key 84 the mask is 84 xor 4 = 80.
         */
        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val shift = when (index % 7) {
                    0 -> 43
                    1 -> 4
                    2 -> 11
                    3 -> 113
                    4 -> 36
                    5 -> 16
                    else -> 73
                }
                chars[index] = (chars[index].code xor (key xor shift)).toChar()
            }
            // The result is interned, so equal labels share one String instance.
            return String(chars).intern()
        }
    }

    @Composable
    fun RowScope.invoke() {
        Link(i18n.tr(labels[5]), onClick = {
            jba.launch {
                statisticsManager.event(Counters.UI.JetBrainsAccount, EventAction.Login + EventGenerator.Mouse)
                jba.login()
            }
        }, style = MaterialTheme.typography.body2)
        Spacer(Modifier.width(2.5.unit))
        // Table entry 1 is the link text and entry 0 is the URL it opens; the click only records
        // the register event.
        Link(i18n.tr(labels[1]), url = labels[0], onClick = {
            statisticsManager.event(Counters.UI.JetBrainsAccount, EventAction.Register + EventGenerator.Mouse)
        }, style = MaterialTheme.typography.body2)

    }

}
