/*
 * Shows a confirmation dialog for removing or uninstalling a tool, and uses the nullable
 * ToolUninstallInfo to pick texts from stringTable through i18n.tr. Confirming starts the
 * uninstall in a coroutine on the application manager, records an Ok statistics event and calls
 * onConfirm. Dismissing records a Cancel event and calls onCancel. stringTable is filled once at
 * load by splitting length-prefixed chunks and passing each one through toXorChars and decrypt.
 */
package compose.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.Notification
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import kotlinx.coroutines.launch

@Composable
fun UninstallToolDialog(
    uninstallInfo: ToolUninstallInfo? = null,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
) {
    // The locals are read here in composable scope because the click lambdas below run outside
    // composition and can only use captured values.
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current

    // With null info nothing is drawn, so a caller hides the dialog by passing null.
    if (uninstallInfo != null) {
        // The remove flag picks one of two text sets for the label, title and description.
        val confirmLabel =
            if (uninstallInfo.remove) i18n.tr(stringTable[8]) else i18n.tr(stringTable[7])
        val title =
            if (uninstallInfo.remove) i18n.tr(stringTable[9], uninstallInfo.name) else i18n.tr(
                stringTable[13],
                uninstallInfo.name
            )
        val description =
            if (uninstallInfo.remove) i18n.tr(stringTable[2]) else i18n.tr(stringTable[5])
        Dialog(title = title,
            text = description,
            onPrimaryAction = {
                applicationManager.launch {
                    applicationManager.uninstallApplication(
                        uninstallInfo.applicationType,
                        uninstallInfo.channelId
                    )
                }
                statisticsManager.event(
                    Counters.UI.Notifications,
                    uninstallInfo.eventGenerator + EventAction.Ok + Notification.ConfirmUninstall
                )
                onConfirm()
            },
            primaryButton = confirmLabel,
            dismissButton = i18n.tr(stringTable[10]),
            onDismissAction = {
                statisticsManager.event(
                    Counters.UI.Notifications,
                    uninstallInfo.eventGenerator + EventAction.Cancel + Notification.ConfirmUninstall
                )
                onCancel()
            }
        )
    }
}

// Encoded strings, decoded once when the file class is loaded.
// Each chunk is prefixed by its length; the first data block uses key 52, the second key 69.
private val stringTable: Array<String> = Array(14) { "" }.also { table ->
    var index = 0
    var data = ""
    var length = data.length
    var chunkLength = '\u001c'.code
    var position = -1
    var key = 52
    var secondPart = false
    while (data.isNotEmpty()) {
        // Skips the length character so the chunk starts right after it.
        position++
        table[index++] = decrypt(key, toXorChars(data.substring(position, position + chunkLength)))
        position += chunkLength
        // The character just past a chunk holds the next chunk's length. Reaching the end of the
        // data switches to the second block, and the end of that block stops the loop.
        if (position < length) {
            chunkLength = data[position].code
            continue
        }
        if (secondPart) {
            break
        }
        data = ""
        length = data.length
        chunkLength = '\t'.code
        position = -1
        key = 69
        secondPart = true
    }
}

private fun toXorChars(value: String): CharArray {
    val chars = value.toCharArray()
    // Only one-character values get this extra XOR; longer ones pass through unchanged.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x71).toChar()
    }
    return chars
}

private fun decrypt(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every 7 characters, so index 8 uses the same mask as index 1, and each
        // mask is combined with the block key.
        val mask = when (index % 7) {
            0 -> 44
            1 -> 59
            2 -> 98
            3 -> 102
            4 -> 52
            5 -> 34
            else -> 113
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // Interning makes equal decoded strings share one instance.
    return String(chars).intern()
}
