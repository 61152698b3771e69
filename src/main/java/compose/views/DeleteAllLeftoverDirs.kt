/*
 * Carries out a confirmed delete-all of leftover IDE directories. Invoking the object first
 * records a statistics event. It then logs the absolute path of every directory in the list,
 * joined by a decoded separator. Next it starts removal as a coroutine in the disk-usage manager's
 * scope, and finally closes the confirmation straight away. The event key, the log prefix and the
 * separator come from a packed string table that is decoded when the companion loads.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

class DeleteAllLeftoverDirs(
    private val statisticsManager: StatisticsManager,
    private val leftoverIDEDirectoryInfos: List<LeftoverIDEDirectoryInfo>,
    private val diskUsageManager: ApplicationDiskUsage,
    private val confirmDeleteAllState: MutableState<Boolean>
) : () -> Unit {
    companion object {
        // Packed string constants: each entry after the first is preceded by its length.
        @Suppress("UNCHECKED_CAST")
        private val strings: Array<String> = run {
            val result = arrayOfNulls<String>(3)
            var count = 0
            val packed = ""
            val length = "".length
            var chunkLength = 3
            var position = -1
            // Prefilling means any slot the loop does not reach stays an empty string rather than
            // null, so the cast to a non-null array holds.
            result.fill("")
            while (packed.isNotEmpty()) {
                // Steps past the length character before the next chunk's substring is taken.
                position++
                result[count++] = unmask(22, toMaskedChars(packed.substring(position, position + chunkLength)))
                position += chunkLength
                if (position >= length) {
                    break
                }
                chunkLength = packed[position].code
            }
            result as Array<String>
        }

        private fun toMaskedChars(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x19).toChar()
            }
            return chars
        }

        // Reverses the per-position XOR masking of a stored string constant.
        private fun unmask(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 9
                    1 -> 117
                    2 -> 81
                    3 -> 77
                    4 -> 105
                    5 -> 67
                    else -> 25
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

    override fun invoke() {
        statisticsManager.event(
            Counters.UI.LeftoverIDEDirectories,
            EventAction.Delete + EventGenerator.Mouse + EventData(strings[0] to true)
        )
        val joinedPaths = leftoverIDEDirectoryInfos.joinToString(strings[2], transform = LeftoverPathMapper)
        Logger.info(strings[1] + joinedPaths)
        // Removal runs asynchronously; the next line closes the dialog without waiting for the
        // removal to finish.
        diskUsageManager.launch {
            removeLeftoverDirs(diskUsageManager, leftoverIDEDirectoryInfos)
        }
        confirmDeleteAllState.value = false
    }
}
