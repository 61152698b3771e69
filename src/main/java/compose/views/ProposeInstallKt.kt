/*
 * Shows a prompt to install a remote feed item, with its icon, a heading, a name and version line,
 * its download size and two buttons. All visible text is looked up through i18n using keys from
 * the string table that decodeStrings builds once when the file's properties initialize. The
 * primary button starts the install in the background and goes straight to the main screen. The
 * other button returns to the previous screen.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.humanFileSize
import com.jetbrains.toolbox.demo.LocalFeedjetManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.i18n.tra

import components.layout.defaultViewContentPaddings

import compose.components.decorations.SecondaryText

import jewel.Button
import jewel.ImageFromDataUrl
import jewel.Label
import jewel.getUnit

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import navigation.Screen
import navigation.LocalNavigator

/**
 * ProposeInstall reads entries 2 to 15, so the table must have at least 16 entries.
 */
private val encodedStrings: Array<String> = decodeStrings()

// Strings are stored XOR-encoded in two length-prefixed blocks, each decoded with its own key.
private fun decodeStrings(): Array<String> {
    val decoded = arrayOfNulls<String>(16)
    var index = 0
    var data = ""
    var offset = 0
    var chunkLength = 0x1b
    var key = 43
    var secondBlock = false
    // Every slot starts as an empty string, so slots the loop never reaches are still non-null and
    // the unchecked cast at the return holds.
    decoded.fill("")
    while (data.isNotEmpty()) {
        // Each chunk goes through maskShortChunk first, then through decodeChunk with the current
        // block's key.
        decoded[index++] = decodeChunk(key, maskShortChunk(data.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset < data.length) {
            // The character right after a chunk is a length prefix: its code gives the next
            // chunk's length, so a code of 5 means the next five characters.
            chunkLength = data[offset].code
            offset++
            continue
        }
        // When a block runs out, the loop switches once to the second block with its own key and a
        // starting length of 8. When that block runs out, the loop stops.
        if (secondBlock) break
        data = ""
        offset = 0
        chunkLength = 8
        key = 92
        secondBlock = true
    }
    @Suppress("UNCHECKED_CAST")
    return decoded as Array<String>
}

/**
 * Masks the only character of a single-character chunk.
 */
private fun maskShortChunk(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size == 1) {
        // This mask is applied on top of the XOR that decodeChunk applies afterwards.
        chars[0] = (chars[0].code xor 0x2a).toChar()
    }
    return chars
}

private fun decodeChunk(key: Int, chars: CharArray): String {
    for (j in chars.indices) {
        // The salt repeats every seven positions. With key 43 at position 0, the mask is 43 xor
        // 76, which is 103.
        val salt = when (j % 7) {
            0 -> 76
            1 -> 13
            2 -> 28
            3 -> 52
            4 -> 49
            5 -> 17
            else -> 42
        }
        chars[j] = (chars[j].code xor (key xor salt)).toChar()
    }
    // Interning returns the shared canonical instance of the decoded text.
    return String(chars).intern()
}

@Composable
fun ProposeInstall(item: RemoteFeedItem) {
    val navigator = LocalNavigator.current

    val feedjetManager = LocalFeedjetManager.current

    val i18n = LocalI18n.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(defaultViewContentPaddings),
        verticalArrangement = Arrangement.spacedBy(getUnit(1), Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ImageFromDataUrl(
            item.iconUrl, "", Modifier
                .size(getUnit(16))
        )
        Label(i18n.tr(encodedStrings[15]))
        // tra gets the template key plus key-to-value pairs that fill in the item's name and
        // version.
        Label(
            tra(
                i18n,
                encodedStrings[7],
                encodedStrings[12] to item.name,
                encodedStrings[3] to item.version,
            )
        )
        SecondaryText(item.downloadSize.humanFileSize())

        Button(
            textContent = i18n.tr(encodedStrings[6]),
            primary = true,
            onClick = {
                @OptIn(DelicateCoroutinesApi::class)
                GlobalScope.launch {
                    feedjetManager.installFeedjet(item)
                }

                navigator.navigate(Screen.Main)
            },
        )
        Button(
            textContent = i18n.tr(encodedStrings[2]),
            onClick = {
                navigator.back()
            },
        )
    }
}
