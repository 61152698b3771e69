/*
 * Renders the install footer for one remote tool entry: an install button or an install progress
 * view, cross-faded inside a fixed-height box. The footer reads the application manager's state to
 * learn whether the given build is being installed, and reads the tool's installed builds to learn
 * whether it is already present. Button labels come from a string table built once at load, by
 * splitting encoded blobs into length-prefixed chunks and XOR-decoding each chunk.
 */
package compose.views.tools.available.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.i18n.tra

import compose.components.decorations.FadeInOut
import compose.views.tools.components.InstallProgress

import jewel.Button
import jewel.getUnit

import kotlinx.coroutines.launch

// Per-position masks used when decoding the string table below
private val STRING_MASKS = intArrayOf(117, 107, 64, 88, 122, 111, 71)

// Install button labels and their substitution keys, stored encoded
@Suppress("UNCHECKED_CAST")
private val buttonStrings: Array<String> = arrayOfNulls<String>(8).let { table ->
    val next = decodeBlob("", 15, 71, table, 0)
    // Starts at the index returned by the first call, so this blob's entries are stored after the
    // first blob's.
    decodeBlob("", 7, 113, table, next)
    table as Array<String>
}

// Splits a blob into length-prefixed chunks, decodes each and stores it from [start] on
private fun decodeBlob(blob: String, firstLength: Int, key: Int, into: Array<String?>, start: Int): Int {
    var index = start
    var length = firstLength
    var offset = 0
    into.fill("")
    // The first chunk uses firstLength; each later chunk's length is the char code at the current
    // offset, and that char is then skipped.
    while (blob.isNotEmpty()) {
        into[index++] = decodeString(key, blob.substring(offset, offset + length))
        offset += length
        // Returns the index after the last stored entry once the offset reaches the end of the
        // blob.
        if (offset >= blob.length) return index
        length = blob[offset].code
        offset++
    }
    return index
}

private fun decodeString(key: Int, encoded: String): String {
    val chars = encoded.toCharArray()
    // A one-character string gets an extra XOR with 0x47 before the per-position pass.
    if (chars.size == 1) chars[0] = (chars[0].code xor 0x47).toChar()
    for (j in chars.indices) {
        // Each char is XORed with key XOR the mask for its position modulo 7, so position 7 uses
        // the first mask again.
        chars[j] = (chars[j].code xor (key xor STRING_MASKS[j % 7])).toChar()
    }
    return String(chars).intern()
}

@Composable
fun ToolInstallFooter(
    tool: ApplicationManagerModelRemoteEntryModel,
    version: ApplicationManagerModelRemoteFeedItem = tool.feedItem,
    displayVersion: Boolean = true,
    onInstallEvent: () -> Unit = {}
) {
    val applicationManager = LocalApplicationManager.current
    val i18n = LocalI18n.current
    // Collecting the state recomposes the footer when the manager updates. Progress is non-null
    // only when matchLocalEntry finds an entry for this tool and build that carries a progress
    // value.
    val progress = applicationManager.state
        .collectAsState()
        .value
        .matchLocalEntry(tool, version.build)
        ?.progress
    val installing = progress != null
    val refresh = tool.installedBuilds.size
    // Keyed on progress and the installed-build count, so it is recomputed when an install starts
    // or ends, or when that list changes size. A build that is still installing never counts as
    // installed.
    val installed = remember(progress, refresh) {
        mutableStateOf(
            !installing &&
                    tool.installedBuilds.contains(
                        version.build,
                    )
        )
    }
    Box(
        modifier = Modifier.Companion
            .fillMaxWidth()
            .height(getUnit(3.5)),
        contentAlignment = Alignment.Companion.CenterStart
    ) {
        FadeInOut(
            visible = !installing && !installed.value,
        ) {
            Button(
                textContent = if (tool.isOnline) {
                    if (displayVersion) {
                        // tra fills the placeholder named by the paired key with the version's
                        // name and version. When displayVersion is false, a plain tr label is used
                        // instead.
                        tra(i18n, buttonStrings[0], buttonStrings[3] to version.nameAndVersion)
                    } else i18n.tr(buttonStrings[5])
                } else {
                    if (displayVersion) {
                        tra(i18n, buttonStrings[4], buttonStrings[2] to version.nameAndVersion)
                    } else i18n.tr(buttonStrings[6])
                },
                onClick = {
                    applicationManager.launch {
                        // Runs in a coroutine on the manager's scope. onInstallEvent fires right
                        // after the launch, before installation finishes.
                        applicationManager.installApplication(
                            version.applicationType,
                            version.build
                        )
                    }
                    onInstallEvent()
                },
            )
        }
        FadeInOut(
            visible = installing,
        ) {
            // The explicit null check lets Kotlin smart-cast progress, because the separate
            // installing flag does not.
            if (progress != null) InstallProgress(progress)
        }
    }
}
