/*
 * Shows the leftover IDE directories screen. It reads the leftover directory list from the
 * disk-usage state, groups the entries by application and folds each group into one combined size
 * and time record. It then hands the groups, the sorted application list and several shared
 * mutable states to the content and footer builders. The header holds an about link that toggles
 * the about text. Display texts are looked up by index in a private table built at class load and
 * passed through the i18n translator.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import com.jetbrains.toolbox.datamodel.DirectoryInfo
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo.Companion.Application
import com.jetbrains.toolbox.demo.LocalDiskUsage
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import androidx.compose.foundation.layout.padding
import components.layout.View
import components.layout.ViewFooter
import components.layout.ViewHeader
import compose.components.decorations.FadeInOut
import compose.components.decorations.SecondaryText
import jewel.Link
import org.xnap.commons.i18n.I18n
import unnamed.APP_HORIZONTAL_PADDING
import components.layout.defaultViewContentPaddings
import java.time.Instant
import jewel.getUnit

@Composable
fun LeftoverIDEDirectories() {
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current
    val osIntegrationManager = LocalOsIntegration.current
    val diskUsage = LocalDiskUsage.current
    val direction = LocalLayoutDirection.current
    val scope = rememberCoroutineScope()
    // Reads the current disk-usage value through collectAsState, so any new leftover list
    // recomposes the whole screen and recomputes the groups and totals below.
    val leftoverDirectories = diskUsage.diskUsage.collectAsState().value.leftoverIDEDirectoryInfo

    // Groups whole entries by application without transforming them. The fold below starts from
    // size 0 and EPOCH times, so an application whose entries all lack directoryInfo still gets a
    // record, with size 0 and EPOCH times.
    val leftoversByApp = leftoverDirectories.groupBy({ it.application }) { it }
    // Sums the sizes per application and keeps the latest modification and access times
    val sizesByApp = leftoversByApp.mapValues { (_, infos) ->
        infos.mapNotNull { it.directoryInfo }.fold(DirectoryInfo(0, Instant.EPOCH, Instant.EPOCH)) { item1, item2 ->
            DirectoryInfo(
                item1.size + item2.size,
                maxOf(item1.lastModified, item2.lastModified),
                maxOf(item1.lastAccessed, item2.lastAccessed)
            )
        }
    }

    // Sorts the (application, combined info) entries with the comparator and then keeps only the
    // keys, so the list order comes from the combined sizes and times rather than from the
    // grouping.
    val applications = sizesByApp.entries.sortedWith(LeftoverIDEDirectoriesComparator()).map { it.key }
    // Holds the application chosen for deletion confirmation and is shared with the content. Null
    // means no confirmation is pending.
    val selectedApplication = remember { mutableStateOf<Application?>(null) }
    var isAboutShown by remember { mutableStateOf(false) }
    val confirmDeleteAll = remember { mutableStateOf(false) }
    // Remembered without keys, so this is true only if leftovers existed at first composition.
    // After that it changes only through the footer animation callback, which receives this state.
    val showTipArea = remember { mutableStateOf(leftoverDirectories.isNotEmpty()) }
    // Rebuilt whenever list emptiness or the tip-area flag changes. It is true only when the list
    // is empty and the tip area is hidden. For example, if the list becomes empty, it stays false
    // until the footer fade-out hides the tip area.
    val showNoMatch = remember(leftoverDirectories.isEmpty(), showTipArea.value) { mutableStateOf(leftoverDirectories.isEmpty() && !showTipArea.value) }
    View(
        paddings = PaddingValues(
            start = defaultViewContentPaddings.calculateStartPadding(direction),
            top = getUnit(3),
            end = defaultViewContentPaddings.calculateEndPadding(direction),
            bottom = getUnit(3),
        ),
        header = {
            LeftoverLabels(
                i18n = i18n,
                isAboutShown = isAboutShown,
                onAboutShownChanged = { isAboutShown = it },
            )
        },
        footer = {
            FadeInOut(leftoverDirectories.isNotEmpty(), onAnimationEnd = LeftoverIDEDirectoriesFooterAnimationCallback(showTipArea)) {
                // Builds the footer object with the shared delete-all confirmation state and
                // invokes it immediately inside the padded footer.
                ViewFooter(Modifier.padding(defaultViewContentPaddings)) { LeftoverIDEDirectoriesFooter(i18n, confirmDeleteAll)() }
            }
        },
        content = {
            LeftoverIDEDirectoriesContent(
                i18n = i18n,
                confirmDeleteAllState = confirmDeleteAll,
                noDirectoriesVisibleState = showNoMatch,
                confirmDeleteState = selectedApplication,
                groupedDirectoryInfos = leftoversByApp,
                statisticsManager = statisticsManager,
                diskUsageManager = diskUsage,
                leftoverIDEDirectoryInfos = leftoverDirectories,
                applications = applications,
                combinedInfos = sizesByApp,
                osIntegrationManager = osIntegrationManager,
                localScope = scope,
            )()
        }
    )
}

// The header: the about link, which shows and hides the about text
@Composable
private fun LeftoverLabels(i18n: I18n, isAboutShown: Boolean, onAboutShownChanged: (Boolean) -> Unit) {
    Column(Modifier.padding(horizontal = APP_HORIZONTAL_PADDING)) {
        ViewHeader()
        // Sends the inverted current value up to the parent, which owns the flag, so each click
        // flips the about text.
        Link(i18n.tr(strings[0]), onClick = { onAboutShownChanged(!isAboutShown) })
        if (isAboutShown) {
            SecondaryText(i18n.tr(strings[1]))
        }
    }
}

/**
 * Centers one translated subtitle line in all the space the modifier allows.
 */
@Composable
internal fun NoDirectoriesMessage(modifier: Modifier = Modifier) {
    val i18n = LocalI18n.current
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = i18n.tr(strings[8]),
            style = MaterialTheme.typography.subtitle1
        )
    }
}

// String table unpacked from two length-prefixed blocks, each decoded with its own key
private val strings: Array<String?> = run {
    // Has fifteen slots. Writing a sixteenth chunk would throw an index-out-of-bounds error.
    val result = arrayOfNulls<String>(15)
    var count = 0
    var packed = ""
    var packedLength = packed.length
    var chunkLength = '\u0005'.code
    // Starts at -1 because each pass first steps over a length character. The first chunk of each
    // block therefore takes its length from chunkLength instead of a prefix.
    var offset = -1
    var key = 30
    var secondPart = false
    // Fills every slot with an empty string, so slots that receive no chunk are never null.
    result.fill("")
    while (packed.isNotEmpty()) {
        offset++
        result[count++] = decode(key, packed.substring(offset, offset + chunkLength).toXorChars())
        offset += chunkLength
        // While data remains, the character at offset gives the length of the next chunk.
        if (offset < packedLength) {
            chunkLength = packed[offset].code
            continue
        }
        // Once the second block is used up, the loop stops. Otherwise the packed text, first
        // length and key switch to the second block.
        if (secondPart) {
            break
        }
        packed = ""
        packedLength = packed.length
        chunkLength = '8'.code
        offset = -1
        key = 1
        secondPart = true
    }
    result
}

private fun String.toXorChars(): CharArray = toCharArray().also {
    // A one-character chunk is XORed with 0x5A here, before the general decode.
    if (it.size == 1) {
        it[0] = (it[0].code xor 0x005A).toChar()
    }
}

/**
 * XORs each character in place with keySeed XOR a position-dependent constant, then returns it as
 * a string.
 */
private fun decode(keySeed: Int, chars: CharArray): String = chars.also { chars ->
    chars.size.let { val intSize: Int = it
        var position = 0
        while (intSize > position) {
            // Cycles through seven constants, so positions 0 and 7 use the same one.
            val keyIndex: Int = position % 7
            val keyXor: Int = when (keyIndex) {
                0 -> 0x41
                1 -> 0x07
                2 -> 0x13
                3 -> 0x1B
                4 -> 0x36
                5 -> 0x68
                else -> 0x5A
            }
            position.let { index ->
                chars.get(index).let { value ->
                    chars.set(index, (value.code xor (keySeed xor keyXor)).toChar())
                }
            }
            ++position
        }
    }
}.let {
    // Interns the decoded text, so equal entries share one String instance.
    String(it).intern()
}
