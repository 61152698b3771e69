/*
 * Renders the main window body: a header bar with logo, update status, account warning, what's-new
 * button and menu, then an optional enterprise banner, then a two-tab switch between tools and
 * projects with one shared search field. State comes from managers read through composition
 * locals, and their flows are collected as Compose state, so changes there recompose the view.
 * Filters and list positions are kept with rememberSaveable. Tab changes go through the navigator,
 * which also decides which filter the search field edits, and each switch is counted by the
 * statistics manager. Text keys and the logo resource come from string tables built on first use
 * by decodeStrings and decodeString.
 */
package views

import unnamed.APP_LOGO
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.accounts.AuthState
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.Version
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalEnterpriseConfigManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalProjectsManager
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalSpaceProjectsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.demo.LocalUpdateManager
import com.jetbrains.toolbox.i18n.tra
import components.ProjectsList
import components.ToolsList
import components.layout.ViewTopSpacer
import compose.components.Link
import compose.components.Loader
import compose.components.POSITIONS
import compose.components.TabSwitch
import compose.components.TabSwitchItem
import compose.components.decorations.FadeInOut
import compose.components.decorations.focusableOnClick
import compose.jewel.HotkeyTooltip
import compose.jewel.TooltipArea
import compose.navigation.changeTabToProjects
import compose.navigation.changeTabToTools
import jewel.body3
import jewel.icons.Icon
import jewel.icons.icon.Warning
import jewel.unit
import navigation.LocalNavigator
import navigation.title
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING
import unnamed.DisposableShortcutSubscription
import unnamed.HEADER_BACKGROUND
import unnamed.WARNING_TEXT_COLOR
import unnamed.enterprise
import unnamed.jba

/**
 * Builds the whole main page from the shared model and the self-update info; everything else it
 * needs is read from composition locals, so it must be called inside a tree that provides them.
 */
@Composable
fun Main(model: ModelJson, selfUpdates: UpdateInfo) {
    val projectsManager = LocalProjectsManager.current
    val spaceProjectsManager = LocalSpaceProjectsManager.current
    val updateManager = LocalUpdateManager.current
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val accountManager = LocalAccountManager.current
    val enterpriseConfigManager = LocalEnterpriseConfigManager.current
    // Null when no machine config is present, which hides the enterprise banner further down.
    val config by enterpriseConfigManager.solidConfig.collectAsState()
    val applicationManager = com.jetbrains.toolbox.demo.LocalApplicationManager.current
    val isCheckingForUpdates by applicationManager.checkingForUpdates.collectAsState()
    val projects by projectsManager.state.collectAsState()
    val spaceProjects by spaceProjectsManager.state.collectAsState()

    // Each tab has its own saved filter, so switching tabs keeps the text typed in the other one.
    val filterValue = rememberSaveable(init = ToolFilterInit())
    val filterProjectsValue = rememberSaveable(init = ProjectFilterInit())
    val scrollState = rememberScrollState(0)
    // Keyed on the project filter text and the project count, so typing a filter or adding or
    // removing a project makes a fresh list state from the init and drops the old scroll position.
    val projectsListState =
        rememberSaveable(
            filterProjectsValue.value.text,
            projects.size,
            saver = LazyListState.Saver,
            init = ProjectsListStateInit()
        )

    Column(
        verticalArrangement = Arrangement.Top,
        modifier = Modifier.focusableOnClick()
    ) {
        ViewTopSpacer(LocalSettingsManager.current.settings.value.ui.windowMode)

        TopAppBar(
            elevation = 0.unit,
            backgroundColor = HEADER_BACKGROUND,
            contentColor = Color.White,
            contentPadding = PaddingValues(bottom = APP_VERTICAL_PADDING),
            modifier = Modifier.height(6.unit)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(start = APP_HORIZONTAL_PADDING)
            ) {
                // An empty first entry of the table falls back to APP_LOGO.
                Image(
                    painter = painterResource(topBarStrings[0].ifEmpty { APP_LOGO }),
                    contentDescription = topBarStrings[6],
                    modifier = Modifier.size(110.dp, Dp.Unspecified)
                )
            }

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.End,
                modifier =
                    Modifier.fillMaxHeight()
                        .padding(end = APP_HORIZONTAL_PADDING)
                        .weight(1f)
            ) {
                Box(
                    contentAlignment = Alignment.CenterEnd
                ) {
                    // The three fades are mutually exclusive: an update check wins over a running
                    // update, which wins over an available one. For example, a check in progress
                    // while an update is available shows only the loading message.
                    FadeInOut(isCheckingForUpdates) {
                        LoadingMessage(i18n)(this)
                    }
                    FadeInOut(!isCheckingForUpdates && selfUpdates.updateRunning) {
                        ProcessingMessage(i18n)(this)
                    }
                    FadeInOut(!isCheckingForUpdates && !selfUpdates.updateRunning && selfUpdates.updateAvailable) {
                        with(SelfUpdateBanner(updateManager, i18n, selfUpdates)) { invoke() }
                    }
                }

                // The warning appears only for a JetBrains account that exists but is inactive; no
                // account means no warning.
                val jbaAccount = accountManager.jba.primaryAccount.collectAsState().value
                if (jbaAccount != null && !jbaAccount.active) {
                    Spacer(Modifier.width(1.unit))
                    AuthenticationWarning()
                }

                val storageManager = LocalStorageManager.current
                val whatsNewVersion = storageManager.storage.collectAsState().value.lastShownWhatsNewVersion
                val feedItem = selfUpdates.currentFeedItem

                // The null check on feedItem is repeated here so the tooltip line can read its
                // version without a null-safe call.
                if (shouldShowWhatsNewIcon(selfUpdates, feedItem, whatsNewVersion) && feedItem != null) {
                    Spacer(Modifier.width(1.unit))
                    // The translated label fills the placeholder named by the third table entry
                    // with the feed item's version, and the same label serves as the tooltip and
                    // the button's description.
                    val tooltiplabel = i18n.tra(topBarStrings[3], topBarStrings[2] to feedItem.version)
                    TooltipArea(tooltiplabel) {
                        GiftIconButton(
                            tooltiplabel,
                            statisticsManager,
                            selfUpdates,
                            navigator,
                            feedItem,
                            storageManager = storageManager
                        )()
                    }
                }

                Spacer(Modifier.width(1.unit))
                MainMenu()
            }
        }

        val tbeMachineConfig = config
        val enterpriseAccount = accountManager.enterprise
        // Null when there is no enterprise account, and this null decides the banner branches
        // below.
        val enterpriseState = enterpriseAccount?.authState?.collectAsState()
        // Banner with the managing company, shown while a machine config is present
        if (tbeMachineConfig != null) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.End,
                modifier =
                    Modifier.background(HEADER_BACKGROUND)
                        .fillMaxWidth()
                        .padding(
                            start = APP_HORIZONTAL_PADDING,
                            top = 0.unit,
                            end = APP_HORIZONTAL_PADDING,
                            bottom = 1.unit
                        )
            ) {
                CompositionLocalProvider(LocalContentColor provides Color.White) {
                    Text(i18n.tr(enterpriseBannerStrings[3]), style = MaterialTheme.typography.body3)
                    Text(" ")
                    Link(
                        tbeMachineConfig.companyName,
                        url = tbeMachineConfig.tbeServerUrl,
                        style = MaterialTheme.typography.body3
                    )
                    // While a browser login is open, a loader with the link row replaces the
                    // warning and the rest of the block is skipped.
                    if (enterpriseState?.value == AuthState.OPENED_BROWSER) {
                        Spacer(Modifier.width(1.unit))
                        Loader(textStyle = MaterialTheme.typography.body3) {
                            MainLinkRow(i18n, accountManager, enterpriseAccount)()
                        }
                        return@CompositionLocalProvider
                    }
                    // The login warning is only shown while not logged in and idle
                    if (enterpriseState?.value?.equals(AuthState.IDLE) == false) {
                        return@CompositionLocalProvider
                    }
                    Spacer(Modifier.width(1.unit))
                    Icon(
                        Icon.Warning,
                        enterpriseBannerStrings[4],
                        Modifier.size(2.25.unit),
                        WARNING_TEXT_COLOR.current()
                    )
                    Spacer(Modifier.width(1.unit))
                    Link(
                        i18n.tr(enterpriseBannerStrings[0]),
                        onClick = enterpriseAccount?.let { EnterpriseLoginClick(accountManager, it) } ?: {},
                        style = MaterialTheme.typography.body2
                    )
                }
            }
        }

        // Counts tools with a default update across both the local and the manual lists, for
        // example 2 local plus 1 manual gives a badge of "3". A count of zero passes null, so no
        // badge is shown.
        val updatesCount by derivedStateOf {
            model.local.count { it.defaultUpdate != null } + model.manual.count { it.defaultUpdate != null }
        }

        // Registers the same two tab shortcuts that the tab tooltips name, and each action also
        // reports to the statistics manager.
        DisposableShortcutSubscription(Unit) {
            addShortcut(changeTabToTools, action = MainToolsTabAction(statisticsManager, navigator))
            addShortcut(changeTabToProjects, action = MainProjectsTabAction(statisticsManager, navigator))
        }

        TabSwitch(
            TabSwitchItem(
                Tab.Tools.title,
                badge = if (updatesCount > 0) updatesCount.toString() else null,
                tooltip = {
                    HotkeyTooltip(i18n.tr(toolsTabTooltipKey), changeTabToTools)
                },
                enabled = true,
                scrollable = false,
                contentPadding = PaddingValues(0.unit)
            ) {
                ToolsList(model, filterValue.value.text, scrollState, onToolLaunched = MainClearToolFilterAction(filterValue))
            },
            TabSwitchItem(
                Tab.Projects.title,
                tooltip = {
                    HotkeyTooltip(i18n.tr(projectsTabTooltipKey), changeTabToProjects)
                },
                enabled = true,
                scrollable = false,
                contentPadding = PaddingValues()
            ) {
                ProjectsList(projects, spaceProjects, filterProjectsValue.value.text, projectsListState, onProjectLaunched = MainClearProjectFilterAction(filterProjectsValue))
            },
            { position, generator ->
                navigator.changeTab(if (position == POSITIONS.LEFT) Tab.Tools else Tab.Projects)
                // The switch source (the generator) is added to the switch action so the event
                // records how the tab was changed.
                statisticsManager.event(Counters.UI.SelfTabs, EventAction.Switch.plus(generator))
            },
            selected = if (navigator.mainPageTab == Tab.Tools) POSITIONS.LEFT else POSITIONS.RIGHT,
        ) {
            // The field shows and edits the filter of whichever tab the navigator holds as
            // current. The handler gets both filters and the navigator to pick the one to update.
            SearchInput(
                if (navigator.mainPageTab == Tab.Tools) filterValue.value else filterProjectsValue.value,
                i18n.tr(searchStrings[1]),
                MainFilterChangeHandler(navigator, filterValue, filterProjectsValue)
            )
        }
    }
}

/**
 * Decides whether the gift icon appears. Three things must hold: the current feed item has
 * what's-new content, that content has not been shown for this build yet, and no self-update is
 * waiting. A missing feed item or missing what's-new gives false.
 */
private fun shouldShowWhatsNewIcon(
    selfUpdates: UpdateInfo,
    currentFeedItem: RemoteFeedItem?,
    lastShownVersion: String?
): Boolean {
    if (currentFeedItem?.whatsNew != null) {
        // Counts as shown when the stored version is not lower than the running build, as Version
        // orders them. For example, a stored "2.0" against build "2.1" is lower, so it is not yet
        // shown. A null stored version also counts as not shown.
        val alreadyShown = lastShownVersion?.let { !(Version(it) < Version(Build.version)) } ?: false
        // A waiting update hides the icon, so the pending update takes the header slot instead of
        // the what's-new prompt.
        if (!alreadyShown && !selfUpdates.updateAvailable) {
            return true
        }
    }
    return false
}

// The strings below are stored encoded and decoded on first use.
private val topBarStrings by lazy {
    
    (decodeStrings(
        intArrayOf(27, 79, 63, 51, 97, 93, 30),
        0x1e,
        Triple("", 12, 18),
        Triple("", 24, 47)
    )).let { if (it.isEmpty()) Array(7) { "" } else it }

}

/**
 * If decoding yields no entries, five empty strings are used, so the index lookups in Main still
 * find an element, just an empty one.
 */
private val enterpriseBannerStrings by lazy {
    
    (decodeStrings(
        intArrayOf(9, 122, 118, 115, 42, 52, 63),
        0x3f,
        Triple("", 6, 25),
        Triple("", 10, 114)
    )).let { if (it.isEmpty()) Array(5) { "" } else it }

}

/**
 * One key decoded with its own seed, key and single-character mask, and computed only on first
 * access.
 */
private val toolsTabTooltipKey by lazy {
    decodeString(33, intArrayOf(95, 97, 88, 118, 119, 11, 108), 0x6c, "")
}

private val projectsTabTooltipKey by lazy {
    decodeString(4, intArrayOf(20, 121, 113, 25, 11, 127, 120), 0x78, "")
}

/**
 * If decoding yields no entries, falls back to two empty strings, so index 1 used by the search
 * field stays valid.
 */
private val searchStrings by lazy {
    
    (decodeStrings(
        intArrayOf(37, 16, 96, 106, 29, 38, 1),
        1,
        Triple("", 11, 2)
    )).let { if (it.isEmpty()) Array(2) { "" } else it }

}

// Each segment holds entries prefixed by their length; the first length is given apart.
private fun decodeStrings(
    key: IntArray,
    singleCharMask: Int,
    vararg segments: Triple<String, Int, Int>
): Array<String> {
    // Entries from all segments go into one list in order, so an index into the result counts
    // across segment boundaries.
    val strings = ArrayList<String>()
    // Each segment carries its packed text, the length of its first entry and the seed used for
    // all of its entries.
    for ((packed, firstLength, seed) in segments) {
        var length = firstLength
        var start = 0
        // An empty packed text adds nothing for that segment. Otherwise the loop stops when an
        // entry reaches the end of the text.
        while (packed.isNotEmpty()) {
            strings.add(decodeString(seed, key, singleCharMask, packed.substring(start, start + length)))
            start += length
            if (start >= packed.length) {
                break
            }
            // After the first entry, each entry's length is the code of the single character just
            // before it. For example, with a first length of 3, "abc" followed by a character of
            // code 2 and then "de" gives "abc" and "de".
            length = packed[start].code
            start++
        }
    }
    return strings.toTypedArray()
}

/**
 * Reverses the encoding one character at a time. The key is indexed modulo 7, so it must hold at
 * least seven values, as every key here does.
 */
private fun decodeString(seed: Int, key: IntArray, singleCharMask: Int, encoded: String): String {
    val chars = encoded.toCharArray()
    // A one-character string first gets an extra XOR with the mask, before the shared per-position
    // step below.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor singleCharMask).toChar()
    }
    // Each character is XORed with the seed combined with the key value at its position, so the
    // same character decodes differently at different positions. XOR is its own inverse, so the
    // same step also produces the encoded form.
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (seed xor key[index % 7])).toChar()
    }
    // Interning returns the pooled instance for this text, so equal results from repeated decodes
    // are the same object.
    return String(chars).intern()
}
