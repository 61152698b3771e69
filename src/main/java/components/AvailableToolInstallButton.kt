/*
 * Renders a localized button for a remote tool entry; clicking it records a UI statistics event
 * for the install and then starts installing the entry's application type and build in a coroutine
 * on the application manager. The label comes from a companion string table. A static initializer
 * fills that table by splitting one packed string into chunks, each followed by the next chunk's
 * length, and decoding each chunk with a position-dependent XOR.
 */
package components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import jewel.Button
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Lambda
import org.xnap.commons.i18n.I18n

class AvailableToolInstallButton(
    private val entry: ApplicationManagerModelRemoteEntryModel,
    private val i18n: I18n,
    private val statistics: StatisticsManager,
    private val applicationManager: ApplicationManager
) {

    @Composable
    operator fun invoke() {
        // Online entries use the third table slot and offline entries the first; either text is
        // passed through i18n.tr for translation.
        val label = when (entry.isOnline) {
            true -> i18n.tr(labels[2])
            false -> i18n.tr(labels[0])
        }
        Button(label, {
            val application = entry.feedItem.applicationType
            val build = entry.feedItem.build

            // The event combines action, input source, tab, tool and build, so the recorded
            // statistic names the exact build being installed.
            val actionData =
                EventAction.Install + EventGenerator.Mouse + EventSource.ToolTab + EventData.Tool(application) + EventData.Build(
                    build
                )
            statistics.event(Counters.UI.AvailableTools, actionData)
            // Installation runs in the manager's coroutine scope, so the click handler returns
            // before installation finishes.
            applicationManager.launch {
                applicationManager.installApplication(
                    application,
                    build
                )
            }
        })
    }

    companion object {
        private object Kode {
            private fun getPseudoRandom(key: Int, index: Int, xorPart: Int): Char {
                // The mask depends on the character position modulo 7, so positions 0, 7, 14 and
                // so on share the same mask.
                val mask = when (index % 7) {
                    0 -> 4
                    1 -> 26
                    2 -> 24
                    3 -> 50
                    4 -> 6
                    5 -> 68
                    else -> 26
                }
                // Each character code is XORed with key XOR mask; because this is pure XOR,
                // applying it twice restores the input.
                return (xorPart xor (key xor mask)).toChar()
            }

            fun decodeString(key: Int, encodedChars: CharArray): String {
                var idx = 0
                while (encodedChars.size > idx) {
                    // Decoding overwrites the passed array in place, and the resulting string is
                    // interned.
                    encodedChars[idx] = getPseudoRandom(key, idx, encodedChars[idx].code)
                    idx++
                }
                return String(encodedChars).intern()
            }

            fun toXorChars(encodedString: String): CharArray {
                val xorChars = encodedString.toCharArray()
                // One-character chunks get an extra XOR with 26 before the positional decode.
                if (xorChars.size == 1) {
                    xorChars[0] = (xorChars[0].code xor 26).toChar()
                }
                return xorChars
            }
        }

        /**
         * Slots start empty and are only replaced by decoded chunks, filled in chunk order from
         * slot 0.
         */
        private val labels: Array<String> = Array(3) { "" }

        init {
            // Each encoded chunk is followed by a character holding the next chunk's length
            val content = ""
            // idx1 is the next label slot, idx2 the read cursor and xorCode the current chunk
            // length, 7 for the first chunk.
            var idx1 = 0
            var idx2 = -1
            var xorCode = 7
            while (content.isNotEmpty()) {
                // Steps over the length character, or on the first pass moves from -1 to 0; with
                // length 7 the chunk is read from 0 to 6 and the length character sits at 7.
                idx2++
                labels[idx1++] = Kode.decodeString(
                    50,
                    Kode.toXorChars(content.substring(idx2, idx2 + xorCode))
                )
                idx2 += xorCode
                // The loop stops once the cursor reaches the end, so the final chunk needs no
                // trailing length character.
                if (idx2 >= content.length) {
                    break
                }
                // The character after a chunk holds the next chunk's length as its code value.
                xorCode = content[idx2].code
            }
        }
    }
}
