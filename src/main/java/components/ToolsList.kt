/*
 * Compose building blocks for a tool list: rows for online, child and installed tools, an
 * empty-list message, a progress bar for a running action, and the dropdown menu of an installed
 * tool. Menu entries carry integer action ids, and the click handler passed to Dropdown receives
 * them. Most visible texts are looked up by index in string tables, which are decoded from
 * XOR-encoded data by decodeStringTable and decodeSegments on first use. Plain helpers cover
 * search matching, release-date formatting, version labels, vendor labels, and moving the list
 * selection up or down under a mutex.
 */
package components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.Link
import compose.components.MoreIcon
import compose.components.MoreIconHoverIndication
import compose.components.ToolUninstallInfo
import compose.components.decorations.SecondaryText
import compose.components.decorations.rememberResettableState
import jewel.Dropdown
import jewel.DropdownItem
import unnamed.APP_HORIZONTAL_PADDING
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import com.jetbrains.toolbox.datamodel.ToolOpenItem
import com.jetbrains.toolbox.i18n.i18n
import compose.components.DEFAULT_TAB_HEIGHT
import jewel.unit
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ProgressIndicatorDefaults
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.draw.clip
import com.jetbrains.toolbox.ActionProgress
import compose.components.LinkButton
import kotlinx.coroutines.flow.sample
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.CompositionLocalProvider
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.LicenseState
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.i18n.tra
import navigation.LocalNavigator
import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.Vendor
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoField
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.tinylog.kotlin.Logger

// Texts of the link area of an online tool, stored encoded and decoded on first use.
private val onlineToolLinkStrings: Array<String> by lazy {
    decodeStringTable(4, "", 19, 27, "", 19, 109, intArrayOf(17, 101, 32, 6, 100, 76, 66), 0x42)
}

// Texts of the menu of an online tool, stored encoded and decoded on first use.
private val onlineToolMenuStrings: Array<String> by lazy {
    decodeStringTable(7, "", 74, 90, "", 28, 99, intArrayOf(73, 105, 104, 82, 59, 83, 2), 2)
}

/**
 * Row for an online tool. Clicking sets openingState and calls onLaunch. While openingState is
 * true, the description shows a status text in place of the home-page link. The trailing slot
 * holds a one-item dropdown menu whose choice, close and open handlers all receive
 * statisticsManager.
 */
@Composable
fun OnlineTool(
    entry: ApplicationManagerModelLocalEntryModel,
    onUninstalling: (ToolUninstallInfo) -> Unit,
    onLaunch: () -> Unit,
) {
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current
    // Turns back to false on its own after three seconds.
    var openingState by rememberResettableState(false, 3000L)
    Tool(
        name = entry.feedItem.name,
        nameDescriptor = translateVendor(entry.feedItem.vendor),
        iconUrl = entry.feedItem.iconUrl ?: "",
        onClick = {
            openingState = true
            onLaunch()
        },
        description = {
            if (openingState) {
                // Shown only while openingState is true. Once the resettable state turns back to
                // false, recomposition brings the link back.
                SecondaryText(i18n.tr(onlineToolLinkStrings[3]))
            } else {
                Link(
                    i18n.tr(onlineToolLinkStrings[2]),
                    url = entry.feedItem.homeUrl,
                    style = MaterialTheme.typography.body2,
                )
            }
        },
    ) {
        Row(
            Modifier.padding(end = APP_HORIZONTAL_PADDING),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The three handlers are passed positionally for choice, close and open. Only the
            // choice handler receives onUninstalling and entry.
            Dropdown(
                listOf(
                    DropdownItem(onlineToolMenuStrings[1]) { OnlineToolRowContent(i18n)(this) }
                ),
                OnlineToolChoiceHandler(statisticsManager, onUninstalling, entry),
                OnlineToolCloseHandler(statisticsManager),
                OnlineToolOpenHandler(statisticsManager),
                anchorIndication = MoreIconHoverIndication(),
                anchor = ComposableSingletonsToolsList.onlineToolMenuAnchor,
            )
        }
    }
}

/**
 * Decodes two encoded parts into one array of size slots. The second part is written starting at
 * the index where the first part stopped.
 */
private fun decodeStringTable(
    size: Int,
    firstPart: String,
    firstLength: Int,
    firstKey: Int,
    secondPart: String,
    secondLength: Int,
    secondKey: Int,
    mask: IntArray,
    singleCharMask: Int,
): Array<String> {
    val out = arrayOfNulls<String>(size)
    // Every slot starts as a non-null string, so slots that no segment writes still satisfy the
    // cast to Array<String> below.
    out.fill("")
    // count is the first free index after the first part, so the second part continues the same
    // numbering instead of overwriting it.
    val count = decodeSegments(firstPart, firstLength, firstKey, mask, singleCharMask, out, 0)
    decodeSegments(secondPart, secondLength, secondKey, mask, singleCharMask, out, count)
    @Suppress("UNCHECKED_CAST")
    return out as Array<String>
}

/**
 * Decodes the XOR-encoded segments of [encoded] into [out] from index [start] on; every segment after
 * the first is preceded by a char holding its length. Returns the next free index of [out].
 */
private fun decodeSegments(
    encoded: String,
    firstLength: Int,
    key: Int,
    mask: IntArray,
    singleCharMask: Int,
    out: Array<String?>,
    start: Int,
): Int {
    // count is the write index into out. Writing past out.size throws
    // ArrayIndexOutOfBoundsException.
    var count = start
    var length = firstLength
    // Starts at -1 because the increment below runs before every read. The first segment begins at
    // 0, and each later increment steps over that segment's length char.
    var position = -1
    while (encoded.isNotEmpty()) {
        position++
        val chars = encoded.substring(position, position + length).toCharArray()
        // Single-char segments get an extra XOR with singleCharMask before the common XOR below.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor singleCharMask).toChar()
        }
        for (index in chars.indices) {
            // The mask index wraps every 7 chars, so mask needs at least 7 entries, as both
            // callers supply.
            chars[index] = (chars[index].code xor (key xor mask[index % 7])).toChar()
        }
        // intern() makes equal decoded texts share one String instance.
        out[count++] = String(chars).intern()
        position += length
        // This is the normal exit. The loop condition never changes inside the loop, so the
        // function stops only here or through an exception.
        if (position >= encoded.length) {
            return count
        }
        length = encoded[position].code
    }
    return count
}

// Centered message shown when there are no tools to list.
@Composable
internal fun NoToolsMessage() {
    val i18n = LocalI18n.current
    // The bottom padding of one tab height moves the vertical center up by that amount.
    Column(
        Modifier.fillMaxSize()
            .padding(bottom = DEFAULT_TAB_HEIGHT),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally) {
        Text(i18n.tr(stringTable[0]),style = MaterialTheme.typography.subtitle1)
    }
}

// Tool entry that shows an "opening" status for a few seconds after it is launched.
@Composable
fun ChildTool(openItem: ToolOpenItem, onLaunch: () -> Unit) {
    // Resets to false after 3000 ms, which hides the status text again.
    var openingState: Boolean by rememberResettableState(false, 3000L)
    Tool(
        name = openItem.feedItem.name,
        iconUrl = openItem.feedItem.iconUrl ?: "",
        description = if (openingState) {{ SecondaryText(LocalI18n.current.tr(stringTable[11])) }} else null,
        iconSize = 3.unit,
        onClick = {
            openingState = true
            onLaunch()
        }
    )
}

@Composable
internal fun ProgressBar(progress: ActionProgress) {
    val i18n = LocalI18n.current
    // sample(100) passes on at most one value per 100 ms. collectAsState starts from the current
    // value, so the first frame never waits for the flow.
    val progressValue by progress.value
        .sample(100)
        .collectAsState(progress.value.value)
    // Created once with the first value. Later values only retarget it through the effect below.
    val animatedProgress = remember { Animatable(progressValue) }

    // Restarts for each new sampled value. A new value cancels the running animation, and
    // animateTo continues from wherever the bar currently is.
    LaunchedEffect(progressValue) {
        animatedProgress.animateTo(progressValue, ProgressIndicatorDefaults.ProgressAnimationSpec)
    }

    val state by progress.state.collectAsState()

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) lets the title take the remaining width, so the cancel link stays at the
            // row's right end.
            Text(state.title, style = MaterialTheme.typography.body2, modifier = Modifier.weight(1f))
            if (state.isCancelable) {
                LinkButton(i18n.tr(stringTable[61]), {
                    progress.cancel()
                })
            }
        }
        val modifier = Modifier
            .padding(top = 0.5.unit)
            .fillMaxWidth()
            .clip(RoundedCornerShape(ProgressIndicatorDefaults.StrokeWidth / 2))
        when {
            // No measurable progress yet: show an indeterminate bar
            progressValue <= 0.0001f -> {
                LinearProgressIndicator(modifier)
            }

            else -> {
                // Draws the animated value, not progressValue, so the bar glides between the 100
                // ms samples.
                LinearProgressIndicator(animatedProgress.value, modifier)
            }
        }
    }
}

// Encoded string table, filled in by the file's string initialization.
private val stringTable: Array<String> = toolsListStrings

@Composable
internal fun InstalledToolMenu(
    entry: ApplicationManagerModelLocalEntryModel,
    available: Boolean,
    onUninstalling: (ToolUninstallInfo) -> Unit,
) {
    val table = stringTable
    val applicationManager = LocalApplicationManager.current
    val navigator = LocalNavigator.current
    val settingsManager = LocalSettingsManager.current
    val osIntegration = LocalOsIntegration.current

    val localSettings by settingsManager.settings.collectAsState()
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current

    // Build numbers appear in version labels only when both internal settings flags are on.
    val displayBuild: Boolean = localSettings.internal.enabled && localSettings.internal.showInstalledBuild
    // While entry.progress is non-null, canUpdate is false. It is passed to every version-changing
    // entry and to entry 0.
    val canUpdate: Boolean = entry.progress == null
    
    val items = mutableListOf<DropdownItem<Int>>()

    if (entry.settingsModel.resharper != null) {
        items += DropdownItem(
			i18n.tr(table[69]),
			1
		)
    }
    // Always added. entry.isInstalled is passed as the third argument.
    items += DropdownItem(
		i18n.tr(table[45]),
		7,
		entry.isInstalled
	)

    if (entry.feedItem.whatsNew != null) {
        items += DropdownItem(
			i18n.tr(table[20]),
			8
		)
    }

    if (available) {
        items += DropdownItem(
			i18n.tr(table[10]),
			9
		)
    }

    // The separator is cast to DropdownItem<Int> so it fits the typed list.
    items += DropdownItem.Delimiter as DropdownItem<Int>

    // The whole block is skipped when there is no default update. Otherwise entry 2 is always
    // added, and entry 5 goes before it only when the license is expired or missing.
    entry.defaultUpdate?.let { rellease ->
        val onSaleToolExpired = entry.license.status == LicenseState.EXPIRED || entry.license.status == LicenseState.NO_LICENSE
        if (onSaleToolExpired) {
			items += DropdownItem(
                    i18n.tra(
                        table[26],
                        table[24] to rellease.feedItem.getToolVersion(displayBuild)
                    ),
                    5,
                    canUpdate
            	)
        }

		items += DropdownItem(
                i18n.tra(
                    table[9],
                    table[24] to rellease.feedItem.getToolVersion(displayBuild)
                ),
			2,
			canUpdate
		)
    }

    entry.installRollback?.let { release ->
		items += DropdownItem(
                i18n.tra(
                    table[70],
                    table[24] to release.feedItem.getToolVersion(displayBuild)
                ),
			4,
			canUpdate
		)
    }

    entry.downgrade?.let { downgrade ->
		items += DropdownItem(
                i18n.tra(
                    table[46],
                    table[24] to downgrade.getToolVersion(displayBuild)
                ),
			3,
			canUpdate
		)
    }

    entry.skippedUpdate?.let { skippedRelease ->
		items += DropdownItem(
                i18n.tra(
                    table[62],
                    table[24] to skippedRelease.feedItem.getToolVersion(displayBuild)
                ),
			10,
			canUpdate
        )
    }
	
	// The label names the platform file manager through osIntegration.fileManagerName.
	items += DropdownItem(6) {
        Text(i18n.tra(table[43], table[0] to osIntegration.fileManagerName))
    }
	// Drawn with the onError content color.
	items += DropdownItem(0, canUpdate) {
		CompositionLocalProvider(
            LocalContentColor provides MaterialTheme.colors.onError
        ) {
            Text(i18n.tr(stringTable[34]))
        }
    }
	
    val event = Counters.UI.InstalledToolsPopup
    // Menu events share this data. Open and close add their own EventAction, as in the lambdas
    // below.
    val eventData = EventGenerator.Mouse + EventData.ManuallyInstalled(false)
    val indication = MoreIconHoverIndication()
    Dropdown(
        items,
        InstalledToolMenuClick(applicationManager, statisticsManager, navigator, entry, onUninstalling, event, eventData, osIntegration),
        {
			statisticsManager.event(event, eventData + EventAction.Close)
		},
        {
			statisticsManager.event(event, eventData + EventAction.Open)
		},
        anchorIndication = indication,
        anchor = ComposableSingletonsToolsList.installedToolMenuAnchor,
    )
}

/**
 * Returns alt for both null and empty receivers.
 */
fun String?.ifNullOrEmpty(alt: String): String {
    return if (this.isNullOrEmpty()) alt else this
}

internal fun ApplicationManagerModelLocalEntryModel.matches(pattern: String): Boolean {
    // A non-empty custom name replaces the feed name, so searches use the name the user set.
    val toolName = this.settings?.customName.ifNullOrEmpty(this.feedItem.name)
    // The entry matches when any of name, version or build contains the pattern, ignoring case.
    // For example, pattern "ide" matches a tool named "MyIDE".
    return toolName.valueMatches(pattern) ||
            this.feedItem.version.valueMatches(pattern) ||
            this.feedItem.build.valueMatches(pattern)
}

/**
 * Remote entries match on feed name only.
 */
internal fun ApplicationManagerModelRemoteEntryModel.matches(pattern: String): Boolean {
    return this.feedItem.name.valueMatches(pattern)
}

/**
 * An empty pattern matches everything, so a blank search shows the full list.
 */
internal fun String.valueMatches(pattern: String): Boolean {
    return pattern.isEmpty() || this.contains(pattern, true)
}

/**
 * Parses an ISO-8601 instant and converts it with the UTC offset in effect now, not the offset at
 * the release moment. It then formats with one of two table patterns, chosen by whether the local
 * time is exactly 00:00.
 */
internal fun formatReleasedDate(
    feedItemDate: String,
    locale: Locale
): String {
    return try {
        val releaseDate = LocalDateTime.ofInstant(
            Instant.parse(feedItemDate),
            OffsetDateTime.now().offset
        )
        // A release at 00:00 local time uses stringTable[12]. Any other time, such as 00:01, uses
        // stringTable[7]. Seconds are not checked.
        val datePattern: DateTimeFormatter = if (
            releaseDate.get(ChronoField.HOUR_OF_DAY) == 0 &&
            releaseDate.get(ChronoField.MINUTE_OF_HOUR) == 0
        ) {
            DateTimeFormatter.ofPattern(
                stringTable[12]
            )
        } else {
            DateTimeFormatter.ofPattern(
                stringTable[7]
            )
        }
        datePattern
            .withLocale(locale)
            .localizedBy(locale)
            .format(releaseDate)
    } catch (e: Throwable) {
        Logger.error(e)
        ""
    }
}

internal fun RemoteFeedItem.getToolVersion(withBuildNumber: Boolean): String =
    getToolVersion(this.version, if (withBuildNumber) this.build else null)

internal fun ApplicationManagerModelRemoteFeedItem.getToolVersion(withBuildNumber: Boolean): String =
    getToolVersion(this.version, if (withBuildNumber) this.build else null)

internal fun getToolVersion(version: String, build: String? = null): String {
    // Without a build the result is just version. With a build, stringTable[68] joins the version
    // and the build.
    return if (build == null) version else version + stringTable[68] + build + ""
}

/**
 * A null vendor gives null. Otherwise the vendor name fills the stringTable[56] placeholder. This
 * uses the top-level i18n rather than LocalI18n.
 */
internal fun translateVendor(vendor: Vendor?): String? {
    return vendor?.let {
        i18n.tra(
            stringTable[32],
            stringTable[56] to it.name
        )
    }
}

/**
 * Moves the selection by sign, usually +1 or -1, and updates the matching key. Both writes happen
 * in one coroutine under mutex, so concurrent moves apply one after another to the latest index.
 */
internal fun moveSelectionTo(
    coroutineScope: CoroutineScope,
    mutex: Mutex,
    selectedItemIndex: MutableState<Int>,
    selectedItemKey: MutableState<ApplicationIdAndChannel?>,
    tools: List<ToolItem>,
    sign: Int
) {
    coroutineScope.launch {
        mutex.withLock {
            // The result is clamped to -1..size-1. For example, with 5 tools, moving +1 from index
            // 4 stays at 4. Moving -1 from 0 gives -1, meaning no selection. An empty list always
            // gives -1.
            selectedItemIndex.value = (selectedItemIndex.value + sign).coerceIn(-1, tools.size - 1)
            // Index -1 clears the key, so index and key never disagree.
            selectedItemKey.value = if (selectedItemIndex.value > -1)
                tools[selectedItemIndex.value].key
            else
                null
        }
    }
}
