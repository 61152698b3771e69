/*
 * Renders two what's-new screens. One follows the update manager's status flow and shows a footer
 * with an update button, or a loader while an update runs. The other shows a given WhatsNew
 * directly. The footer texts come from a private string table that is built once, when the file is
 * initialized, by XOR-decoding character blobs.
 */
@file:JvmName("WhatsNewKt")

package compose.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.datamodel.WhatsNew
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalUpdateManager
import com.jetbrains.toolbox.manager.StatisticsManager
import components.layout.View
import compose.components.Loader
import jewel.Button
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

@Composable
public fun WhatsNewInLatestApp() {
    // Both managers come from composition locals, so callers must provide them. collectAsState
    // recomposes on every status emission, keeping the footer and body in step with the update.
    val updateManager: UpdateManager = LocalUpdateManager.current
    val statisticsManager: StatisticsManager = LocalStatisticsManager.current
    val updateStatus: State<UpdateInfo> = updateManager.status.collectAsState()
    // The footer appears only while an update is available or running.
    View(
        showFooter = updateStatus.value.updateAvailable || updateStatus.value.updateRunning,
        footer = {
            val i18n: I18n = LocalI18n.current
            if (updateStatus.value.updateRunning) {
                // While an update runs, the loader replaces the button, so this footer offers no
                // second start.
                Loader(
                    text = i18n.tr(stringTable[3]),
                )
            } else {
                Button(
                    textContent = i18n.tr(stringTable[0]),
                    onClick = {
                        GlobalScope.launch {
                            // update(false) runs on GlobalScope rather than a composition scope,
                            // so it continues if this view leaves composition.
                            updateManager.update(false)
                        }
                    },
                    enabled = !updateStatus.value.updateRunning,
                )
            }
        },
    ) {
        // The body stays empty when the status carries no whats_new.
        updateStatus.value.whats_new?.let {
            compose.components.WhatsNew(whatsNew = it)
        }
    }
}

@Composable
public fun WhatsNewInCurrentApp(whatsNew: WhatsNew) {
    View {
        compose.components.WhatsNew(whatsNew = whatsNew)
    }
}

/**
 * Each char is XORed with key xor a value picked by its index mod 7. For example, index 8 gives 8
 * % 7 = 1, so it uses 71. The array is changed in place, and the result is interned.
 */
private fun decodeString(key: Int, chars: CharArray): String {
    var i = 0
    while (i < chars.size) {
        val prime = when (i % 7) {
            0 -> 28
            1 -> 71
            2 -> 86
            3 -> 6
            4 -> 108
            5 -> 42
            else -> 126
        }
        chars[i] = (chars[i].code xor (key xor prime)).toChar()
        i++
    }
    return chars.concatToString().intern()
}

/**
 * Only single-char inputs get an extra XOR with 0x7e. Longer inputs pass through unchanged.
 */
private fun toCharBuffer(text: String): CharArray = text.toCharArray().let {
    if (it.size == 1) {
        it[0] = (it[0].code xor 0x7e).toChar()
    }
    it
}

// Obfuscated string table; entries 0 and 3 are translation keys.
private val stringTable: Array<String> = buildStringTable()

private fun buildStringTable(): Array<String> {
    val phrases = arrayOfNulls<String>(5)
    var collectedSize = 0
    // The slot count returned by the first read becomes the start index of the second, so the two
    // segments fill consecutive slots.
    collectedSize = readSegment("", 6, 103, phrases, collectedSize)
    collectedSize = readSegment("", 9, 43, phrases, collectedSize)
    // The cast relies on every slot holding a string, which the fill("") in readSegment ensures.
    @Suppress("UNCHECKED_CAST")
    return phrases as Array<String>
}

// Decodes the entries of one blob: the first has a fixed length, every further one is prefixed by its length.
private fun readSegment(blob: String, firstLength: Int, key: Int, phrases: Array<String?>, start: Int): Int {
    var collectedSize = start
    var index = 0
    var length = firstLength
    phrases.fill("")
    while (blob.isNotEmpty()) {
        phrases[collectedSize++] = decodeString(key, toCharBuffer(blob.substring(index, index + length)))
        index += length
        if (index >= blob.length) {
            return collectedSize
        }
        // The char after each entry gives the next entry's length as its char code. For example,
        // code 5 means the next entry is five chars long.
        length = blob[index].code
        index++
    }
    return collectedSize
}
