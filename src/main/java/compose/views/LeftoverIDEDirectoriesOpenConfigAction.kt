/*
 * Records a mouse-triggered show event for leftover IDE directories, logs the config directory,
 * then opens it through the OS integration. Because it implements () -> Unit, an instance can be
 * passed directly as a click callback.
 */
package compose.views

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

class LeftoverIDEDirectoriesOpenConfigAction(
    private val statisticsManager: StatisticsManager,
    private val configDir: String,
    private val localScope: CoroutineScope,
    private val osIntegrationManager: OSIntegrationManager
) : () -> Unit {

    override operator fun invoke() {
        statisticsManager.event(Counters.UI.LeftoverIDEDirectories, EventAction.Show + EventGenerator.Mouse)
        Logger.debug("$logPrefix$configDir")
        // Opening happens on the IO dispatcher in the given scope, so invoke returns at once after
        // the event and log.
        localScope.launch(Dispatchers.IO) {
            osIntegrationManager.openPath(configDir)
        }
    }

    companion object {
        private val logPrefix: String = decode(98, "\\w-:F\\ywn9kN*W\\cnop5J\\bh0v,Wsm31@s`")

        // Strings are stored XOR-encoded with a key and a repeating 7-value mask.
        private fun decode(key: Int, text: String): String {
            val chars = text.toCharArray()
            // A one-character string gets this extra XOR before the loop, so its only char is
            // changed twice.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x50).toChar()
            }
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 25
                    1 -> 34
                    2 -> 105
                    3 -> 37
                    4 -> 40
                    5 -> 126
                    else -> 80
                }
                // Each char is XORed with key XOR the mask for its position modulo 7, so decoding
                // the output again with the same key gives back the input.
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
