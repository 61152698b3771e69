package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.Event
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo.Companion.Application
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

/**
 * Handles the delete action and runs it. It schedules a removal on the [ApplicationDiskUsage]
 *
 * @param statisticsManager Instance of [StatisticsManager] used for collecting information about the user's action
 * @param application The [Application] to which the [infos] directories belong to
 * @param infos The list of [LeftoverIDEDirectoryInfo] directories to be removed
 * @param diskUsageManager The [ApplicationDiskUsage] that will do the actual removal
 * @param confirmDeleteState State of the dialog
 */
class LeftoverIDEDirectoriesDeleteAction(
    private val statisticsManager: StatisticsManager,
    private val application: Application,
    private val infos: List<LeftoverIDEDirectoryInfo>,
    private val diskUsageManager: ApplicationDiskUsage,
    private val confirmDeleteState: MutableState<Application?>
) : () -> Unit {
    override fun invoke() {
        statisticsManager.event(
            Counters.UI.LeftoverIDEDirectories as Event,
            EventAction.Delete + EventGenerator.Mouse + EventData.Tool(application.applicationType) +
                    EventData(logTexts[0] to application.version)
        )
        val messageSuffix = "${logTexts[1]}${
            infos.joinToString(logTexts[2]) {
                it.directory.absolutePath
            }
        }"
        Logger.info(messageSuffix)
        diskUsageManager.launch {
            diskUsageManager.removeLeftoverIDEDirs(infos)
        }
        confirmDeleteState.value = null
    }
}

/**
 * Strings of the delete action, unpacked and decoded when the file is loaded
 */
private val logTexts: Array<String> = unpackLogTexts()

// The packed text holds the encoded strings one after another, each preceded by its length as a char
private fun unpackLogTexts(): Array<String> {
    val packed = ""
    val length = packed.length
    val result = arrayOfNulls<String>(3)
    var count = 0
    var chunkLength = '\u0007'.code
    var start = -1
    result.fill("")
    while (packed.isNotEmpty()) {
        start++
        result[count++] = decodeLogText(38, prepareLogText(packed.substring(start, start + chunkLength)))
        start += chunkLength
        if (start >= length) {
            break
        }
        chunkLength = packed[start].code
    }
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

private fun prepareLogText(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x4d).toChar()
    }
    return chars
}

private fun decodeLogText(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 20
            1 -> 66
            2 -> 69
            3 -> 92
            4 -> 24
            5 -> 102
            else -> 77
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
