/*
 * Builds the settings screen as a two-tab switch. The left tab lists accounts, appearance, tools,
 * proxy and, when enabled, internal settings. The right tab shows the app card and a list of
 * website links. Analytics events go through StatisticsManager when a tab is switched, a section
 * is expanded or a link is clicked. Every label, log prefix and link target comes from file-level
 * or companion string tables. Each table is built on first use by splitting a packed string into
 * chunks and XOR-decoding each chunk with a seven-entry key cycle.
 */
package compose.views.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.SpaceAccountProvider
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSection
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseAccount
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.views.settings.components.AccountCard
import compose.views.settings.components.AppearanceBehaviorSection
import compose.views.settings.components.EnterpriseAccountCard
import compose.views.settings.components.InternalSection
import compose.views.settings.components.ProxySection
import compose.views.settings.components.SpaceAccountCard
import compose.views.settings.components.ToolsSection
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import compose.components.HomepageLink
import compose.components.ToolLink
import org.xnap.commons.i18n.I18n
import unnamed.REPORT_ISSUE_URL
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.analytics.Tab
import compose.components.POSITIONS
import compose.components.TabSwitch
import compose.components.TabSwitchItem
import compose.components.ToolLinksList
import compose.components.DefaultTabSwitchContentPadding
import compose.views.settings.components.AppCard
import components.layout.ViewDelimiter
import unnamed.APP_HORIZONTAL_PADDING

// Strings are stored encoded and decoded when the file is loaded.
private val providerLogStrings: Array<String?> = unpackProviderLogStrings("")

@Composable
internal fun AccountContent(
    accountManager: AccountManager,
    updates: UpdateInfo,
    toolsExpanded: MutableState<Boolean>,
    toolsExpandCondition: Boolean,
    proxyExpanded: MutableState<Boolean>,
    proxyExpandCondition: Boolean,
    statisticsManager: StatisticsManager
) {
    AccountCard()
    val accountProviders by accountManager.providers.collectAsState()
    // Each Space provider gets its own card, showing only that provider's first account. No
    // delimiter or card appears while its account list is empty.
    accountProviders.filterIsInstance<SpaceAccountProvider>().forEach { spaceAccountProvider ->
        LaunchedEffect(spaceAccountProvider) {
            // The effect is keyed on the provider, so the log line runs once when that provider
            // enters composition, not on every recomposition.
            Logger.info("${providerLogStrings[1]}$spaceAccountProvider")
        }
        val spaceAccounts = spaceAccountProvider.accounts.collectAsState().value
        spaceAccounts.firstOrNull()?.let { spaceAccount ->
            AccountDelimiter()
            SpaceAccountCard(spaceAccount) {
                // Logout is started in the provider's own coroutine scope, so the click handler
                // returns at once and the suspend call continues there.
                spaceAccountProvider.launch {
                    spaceAccountProvider.logout(spaceAccount)
                }
            }
        }
    }
    // Only the first enterprise provider is shown, and only its primary account. A null provider
    // or a null account renders nothing.
    val enterpriseAccountProvider = accountProviders.filterIsInstance<ToolboxEnterpriseAccountProvider>().firstOrNull()
    if (enterpriseAccountProvider != null) {
        val enterpriseAccount: ToolboxEnterpriseAccount? = enterpriseAccountProvider.primaryAccount.collectAsState().value
        if (enterpriseAccount != null) {
            AccountDelimiter()
            EnterpriseAccountCard(enterpriseAccount)
        }
    }
    AccountDelimiter()
    AppearanceBehaviorSection(updates)
    ToolsSection(toolsExpanded.value, toolsExpandCondition) {
        // The expand event is sent only when the section is about to open, that is, while the
        // value is still false before the toggle; collapsing records nothing.
        if (!toolsExpanded.value) {
            statisticsManager.event(Counters.UI.SelfSettings, (EventAction.ExpandSection + EventGenerator.Mouse) + EventSection.Tools)
        }
        toolsExpanded.value = !toolsExpanded.value
    }
    // Unlike ToolsSection, the click handler comes before the expand condition here, so the
    // argument order must be kept when editing.
    ProxySection(proxyExpanded.value, {
            if (!proxyExpanded.value) {
                statisticsManager.event(
                    Counters.UI.SelfSettings,
                    (EventAction.ExpandSection + EventGenerator.Mouse) + EventSection.Proxy
                )
            }
            proxyExpanded.value = !proxyExpanded.value
        }, proxyExpandCondition)
    // This local copies the composition-local value and shadows its name for the rest of the
    // function.
    val LocalSettingsManager: SettingsManager = LocalSettingsManager.current
    val settings: SelfSettings by LocalSettingsManager.settings.collectAsState()
    if (settings.internal.enabled) {
        InternalSection()
    }
}

// Splits the packed string into length-prefixed chunks and decodes each one.
private fun unpackProviderLogStrings(packed: String): Array<String?> {
    // The array is pre-filled with empty strings, so a slot that no chunk reaches reads as ""
    // rather than null.
    val strings = arrayOfNulls<String>(2)
    var count = 0
    val length = packed.length
    // The first chunk has no length prefix and is 47 characters long ('/'.code). Every later chunk
    // is preceded by one character whose code is its length.
    var chunkLength = '/'.code
    // Starting at -1 lets the increment at the top of each pass land on the first character of the
    // next chunk and skip the length character. For example, chunk 0 covers indices 0..46, index
    // 47 holds the next length L, and the next chunk covers 48..47+L.
    var offset = -1
    strings.fill("")
    while (packed.isNotEmpty()) {
        offset++
        strings[count++] = decodeProviderLogString(27, decodeProviderLogChars(packed.substring(offset, offset + chunkLength)))
        offset += chunkLength
        // Stops when the end of one chunk reaches the end of the packed string, before any length
        // character would be read past it.
        if (offset >= length) {
            break
        }
        chunkLength = packed[offset].code
    }
    return strings
}

private fun decodeProviderLogChars(encoded: String): CharArray {
    val chars = encoded.toCharArray()
    if (chars.size == 1) {
        // A lone-character chunk is XORed with 0x65 first. The per-position pass in
        // decodeProviderLogString then applies to it as well.
        chars[0] = (chars[0].code xor 0x65).toChar()
    }
    return chars
}

private fun decodeProviderLogString(seed: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // With seed 27, index 0 XORs with 27 xor 24 = 3 and index 1 with 27 xor 107 = 112. The
        // pattern repeats every seven characters.
        val key = when (index % 7) {
            0 -> 24
            1 -> 107
            2 -> 83
            3 -> 42
            4 -> 106
            5 -> 103
            else -> 101
        }
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
    }
    // The chars array is changed in place; intern returns the pooled String instance for the
    // result.
    return String(chars).intern()
}

/**
 * Homepage link followed by the tool links.
 */
internal class ToolLinksContent(
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager,
    private val openWebsiteEvent: Counters.UI,
    private val openWebsiteData: EventData,
) {

    private companion object {
        /**
         * One mask is shared by both unpack calls in texts; the tool link targets each use their
         * own mask.
         */
        val TEXT_MASK = intArrayOf(83, 122, 112, 7, 119, 78, 103)

        /**
         * The two unpacked runs are joined in order, so indices in the second run continue after
         * the last chunk of the first.
         */
        val texts: Array<String> = buildList {
            unpack("", 4, 39, TEXT_MASK, this)
            unpack("", 21, 7, TEXT_MASK, this)
        }.ifEmpty { List(17) { "" } }.toTypedArray()

        val firstToolLinkTarget = decode(70, "", intArrayOf(12, 57, 123, 23, 77, 106, 6))
        val secondToolLinkTarget = decode(48, "", intArrayOf(15, 60, 95, 62, 126, 58, 121))
        val thirdToolLinkTarget = decode(64, "", intArrayOf(89, 99, 83, 11, 113, 53, 75))
        val fourthToolLinkTarget = decode(94, "", intArrayOf(85, 76, 123, 126, 93, 56, 79))

        /**
         * Splits [blob] into chunks: the first one is [firstLength] chars long, every following
         * chunk is preceded by a char holding its length. Each chunk is decoded and added to [into].
         */
        fun unpack(blob: String, firstLength: Int, key: Int, mask: IntArray, into: MutableList<String>) {
            var start = 0
            var length = firstLength
            // Here the first chunk starts at index 0. After each chunk, the length character is
            // read and then skipped by the increment. With firstLength 4, chunk 0 is 0..3, blob[4]
            // gives the next length, and that chunk starts at 5.
            while (blob.isNotEmpty()) {
                into += decode(key, blob.substring(start, start + length), mask)
                start += length
                if (start >= blob.length) return
                length = blob[start].code
                start++
            }
        }

        /** XORs every char with [key] and the mask entry for its position. */
        fun decode(key: Int, text: String, mask: IntArray): String {
            val chars = text.toCharArray()
            // A single-character text also gets mask[6] applied on its own before the loop.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor mask[6]).toChar()
            }
            for (index in chars.indices) {
                // Position i uses key xor mask[i % 7]; with key 4 and TEXT_MASK, index 0 XORs with
                // 4 xor 83 = 87.
                chars[index] = (chars[index].code xor (key xor mask[index % 7])).toChar()
            }
            return String(chars).intern()
        }
    }

    /**
     * Each call emits the homepage link and then four tool links in a fixed order. A homepage
     * click records only the base event data; each tool link adds a link entry holding its own
     * decoded target.
     */
    @Composable
    operator fun invoke() {
        HomepageLink(texts[8], texts[4]) {
            statisticsManager.event(openWebsiteEvent, openWebsiteData)
        }
        ToolLink(
            ApplicationManagerModelAdditionalLink(
                texts[5],
                i18n.tr(texts[1]),
                texts[9],
            ),
        ) {
            statisticsManager.event(openWebsiteEvent, openWebsiteData + EventData.Link(firstToolLinkTarget))
        }
        ToolLink(
            ApplicationManagerModelAdditionalLink(
                texts[3],
                i18n.tr(texts[10]),
                texts[7],
            ),
        ) {
            statisticsManager.event(openWebsiteEvent, openWebsiteData + EventData.Link(secondToolLinkTarget))
        }
        ToolLink(
            ApplicationManagerModelAdditionalLink(
                texts[0],
                i18n.tr(texts[15]),
                texts[14],
            ),
        ) {
            statisticsManager.event(openWebsiteEvent, openWebsiteData + EventData.Link(thirdToolLinkTarget))
        }
        // The target shown for this link is REPORT_ISSUE_URL, while the recorded event carries
        // fourthToolLinkTarget.
        ToolLink(
            ApplicationManagerModelAdditionalLink(
                texts[16],
                i18n.tr(texts[6]),
                REPORT_ISSUE_URL,
            ),
        ) {
            statisticsManager.event(openWebsiteEvent, openWebsiteData + EventData.Link(fourthToolLinkTarget))
        }
    }
}

// Encoded string tables: each part is a run of chunks, every chunk after the first led by its length.
private val settingsStrings: List<String> = (
    decodeStrings("", '\b', 116, intArrayOf(23, 98, 102, 11, 118, 101, 39), 0x27) +
        decodeStrings("", '\u0013', 28, intArrayOf(23, 98, 102, 11, 118, 101, 39), 0x27)).let { if (it.isEmpty()) List(2) { "" } else it }

/**
 * The fallback gives six entries, so toolsStrings[5] in ToolsTab still resolves when decoding
 * yields nothing. settingsStrings falls back to two for the two tab titles.
 */
private val toolsStrings: List<String> = (
    decodeStrings("", '8', 14, intArrayOf(69, 23, 83, 22, 71, 121, 3), 3) +
        decodeStrings("", 'J', 50, intArrayOf(69, 23, 83, 22, 71, 121, 3), 3)).let { if (it.isEmpty()) List(6) { "" } else it }

/**
 * Uses the same chunk layout as unpackProviderLogStrings. With firstLength '\b' (code 8), the
 * first chunk is part[0..7], part[8] holds the next length, and the following chunk starts at 9.
 */
private fun decodeStrings(part: String, firstLength: Char, key: Int, table: IntArray, singleCharKey: Int): List<String> {
    val result = ArrayList<String>()
    var length = firstLength.code
    var index = -1
    while (part.isNotEmpty()) {
        index++
        result += decodeChunk(part.substring(index, index + length).toCharArray(), key, table, singleCharKey)
        index += length
        if (index >= part.length) break
        length = part[index].code
    }
    return result
}

private fun decodeChunk(chars: CharArray, key: Int, table: IntArray, singleCharKey: Int): String {
    // A single-character chunk is XORed with singleCharKey before the per-position pass; the array
    // is modified in place.
    if (chars.size == 1) chars[0] = (chars[0].code xor singleCharKey).toChar()
    for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor table[i % 7])).toChar()
    }
    return String(chars).intern()
}

internal class SettingsContent(
    private val i18n: I18n,
    private val forced: MutableState<Boolean>,
    private val selectedTab: MutableState<POSITIONS>,
    private val accountManager: AccountManager,
    private val updates: UpdateInfo,
    private val toolsExpanded: MutableState<Boolean>,
    private val toolsExpandCondition: Boolean,
    private val proxyExpanded: MutableState<Boolean>,
    private val proxyExpandCondition: Boolean,
    private val statisticsManager: StatisticsManager,
) {

    @Composable
    fun Content() {
        // While forced is true, every recomposition pins the left tab. onSwitch clears forced, so
        // a tab the user picks stays selected.
        if (forced.value) selectedTab.value = POSITIONS.LEFT

        TabSwitch(
            selected = selectedTab.value,
            left = TabSwitchItem(
                title = i18n.tr(settingsStrings[0]),
                content = {
                    AccountContent(
                        accountManager = accountManager,
                        updates = updates,
                        toolsExpanded = toolsExpanded,
                        toolsExpandCondition = toolsExpandCondition,
                        proxyExpanded = proxyExpanded,
                        proxyExpandCondition = proxyExpandCondition,
                        statisticsManager = statisticsManager
                    )
                }),
            right = TabSwitchItem(
                title = i18n.tr(settingsStrings[1]),
                contentPadding = PaddingValues(
                    start = APP_HORIZONTAL_PADDING,
                    top = DefaultTabSwitchContentPadding.calculateTopPadding(),
                    end = APP_HORIZONTAL_PADDING,
                    bottom = DefaultTabSwitchContentPadding.calculateBottomPadding()
                ),
                content = { ToolsTab() }
            ),
            onSwitch = { tab, _ ->
                selectedTab.value = tab
                forced.value = false

                val position = if (selectedTab.value == POSITIONS.LEFT) Tab.Settings else Tab.About
                val counter = Counters.UI.SelfSettings
                val data = EventAction.Open.plus(EventGenerator.Mouse).plus(position)
                statisticsManager.event(counter, data)
            }
        )
    }

    @Composable
    private fun ToolsTab() {
        // The counter and base data built here become openWebsiteEvent and openWebsiteData for
        // every link click inside ToolLinksContent.
        val counter = Counters.UI.ToolsOpenWebsite
        val data = EventAction.Open.plus(EventGenerator.Mouse).plus(EventData.Tool(toolsStrings[5]))
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            AppCard(updates)
            ViewDelimiter()
            ToolLinksList {
                // A new ToolLinksContent is created on each composition of this block and
                // immediately invoked through its operator invoke to emit the links.
                ToolLinksContent(
                    i18n, statisticsManager, counter, data
                )()
            }
        }
    }
}
