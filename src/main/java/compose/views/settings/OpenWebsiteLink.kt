/*
 * Reports a website-open click to statistics when the instance is called as a function. It sends
 * the configured UI counter with the configured event data plus a link entry. The link text is
 * built once, when the companion is initialised, by decodeChars and then decodeString.
 */
package compose.views.settings

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.manager.StatisticsManager

internal class OpenWebsiteLink(
    private val statisticsManager: StatisticsManager,
    private val openWebsiteEvent: Counters.UI,
    private val openWebsiteData: EventData
) : () -> Unit {
    override fun invoke() {
        statisticsManager.event(openWebsiteEvent, openWebsiteData + EventData.Link(linkUrl))
    }

    companion object {
        // The link is stored encoded and decoded when the class is loaded.
        private val linkUrl: String = decodeString(94, decodeChars(""))

        private fun decodeChars(encoded: String): CharArray {
            val chars = encoded.toCharArray()
            if (chars.size == 1) {
                // A chunk of exactly one character gets an extra XOR with 0x54 before the
                // per-position pass in decodeString.
                chars[0] = (chars[0].code xor 0x54).toChar()
            }
            return chars
        }

        private fun decodeString(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The key cycles with period 7; with seed 94, index 0 XORs with 94 xor 9 = 87, and
                // index 7 uses 87 again.
                val key = when (index % 7) {
                    0 -> 9
                    1 -> 8
                    2 -> 4
                    3 -> 57
                    4 -> 50
                    5 -> 61
                    else -> 84
                }
                chars[index] = (chars[index].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }
}
