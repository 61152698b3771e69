/*
 * Builds the project list's empty state and the per-project overflow dropdown, and turns dropdown
 * clicks into settings changes. ProjectMenu puts a hide entry first and, only when a project has
 * more than one open item, adds a read-only header and one row per open item, each drawn by
 * OpenItemMenuEntry. Clicks go to ProjectMenuClick, which writes either a hidden flag or a new
 * default open item into SettingsManager.settings. NoProjects reads the navigator, statistics
 * manager and i18n from composition locals. Each private menu class keeps its own decoded string
 * table in its companion object.
 */
package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.DEFAULT_TAB_HEIGHT
import compose.components.LinkButton
import compose.navigation.Navigator
import jewel.getUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import navigation.LocalNavigator
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.OpenItem
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.i18n.tra
import compose.components.MoreIcon
import compose.components.MoreIconHoverIndication
import compose.navigation.projectHide
import jewel.Dropdown
import jewel.DropdownItem
import jewel.ImageFromDataUrl
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.Checkmark
import kotlinx.coroutines.flow.update
import org.xnap.commons.i18n.I18n
import views.MenuItemWithHotkey

/**
 * True when any VCS remote URL of the project appears in cloned, by exact string match; a project
 * without VCS info, or an empty cloned list, gives false.
 */
internal fun isClonedFromSpace(cloned: List<String>, project: ApplicationManagerModelProjectEntry): Boolean {
    return project.project.vcsInfo.map { it.remoteUrl }.any {
        it in cloned
    }
}

/**
 * Centered empty-state message; the bottom padding of DEFAULT_TAB_HEIGHT keeps the centered block
 * clear of that much space at the bottom.
 */
@Composable
fun NoProjects(filter: String) {
    val navigator = LocalNavigator.current
    val manager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    Column(
        modifier = Modifier.fillMaxSize().padding(bottom = DEFAULT_TAB_HEIGHT),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = i18n.tr(projectsStrings[17]!!),
            style = MaterialTheme.typography.subtitle1
        )
        // The link to the tools tab is shown only when no filter text is set; with a filter, only
        // the message appears.
        if (filter.isEmpty()) {
            Spacer(Modifier.height(1.getUnit()))
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                val body2 = MaterialTheme.typography.body2
                // The click first records a mouse-generated switch on the SelfTabs counter, then
                // changes the tab.
                LinkButton(
                    text = i18n.tr(projectsStrings[32]!!),
                    onClick = {
                        manager.event(Counters.UI.SelfTabs, EventAction.Switch + EventGenerator.Mouse)
                        navigator.changeTab(Tab.Tools)
                    },
                    style = body2
                )
                // The leading space separates this text from the link, since both sit in the same
                // row.
                Text(
                    text = " ${i18n.tr(projectsStrings[23]!!)}",
                    style = body2
                )
            }
        }
    }
}

/**
 * Click handler given to Dropdown as a plain function value; it receives the key of the clicked
 * item and acts on this one project entry.
 */
private class ProjectMenuClick(
    private val settingsManager: SettingsManager,
    private val entry: ApplicationManagerModelProjectEntry,
) : (String) -> Unit {
    override fun invoke(key: String) {
        when {
            // A key equal to the first entry of the companion table hides the project by its full
            // path; any other key is looked up among the open items.
            key == decodedStrings[0] -> {
                settingsManager.settings.update { it.markProjectHidden(entry.project.fullPath, true) }
            }

            else -> {
                // If keys repeat, the first open item wins; a key matching no open item leaves
                // settings untouched.
                val openItem = entry.openItems.firstOrNull { it.key == key }

                // Picking the item that is already the default writes nothing, so no redundant
                // settings update is made.
                if (openItem != null && openItem.key != entry.defaultOpenItemKey) {
                    // update applies the transform to the current settings value and retries if
                    // the value changed meanwhile, so concurrent edits are not lost.
                    settingsManager.settings.update {
                        it.setProjectDefaultOpenItem(
                            entry.project.fullPath,
                            ApplicationIdAndChannel(openItem.applicationType, openItem.channelId)
                        )
                    }
                }
            }
        }
    }

    companion object {
        // Packed string table: chunks prefixed by their length, each decoded with a fixed key
        @Suppress("all")
        private val decodedStrings: Array<String> = run {
            // One slot per expected string; the fill below replaces every null so the final cast
            // to Array<String> holds.
            val decoded = arrayOfNulls<String>(2)
            var index = 0
            val encoded = ""
            val length = encoded.length
            var chunkLength = 4
            var position = -1
            decoded.fill("")
            // Position starts at -1 so the first chunk, of the given length, has no prefix to
            // skip. With a first length of 4, chars 0 to 3 form the first string, char 4 holds the
            // next length n as its code, and chars 5 to 4+n form the next string.
            while (encoded.isNotEmpty()) {
                position++
                decoded[index++] = decode(8, prepareChars(encoded.substring(position, position + chunkLength)))
                position += chunkLength
                if (position >= length) break
                // The increment at the top of the next pass steps past this length char.
                chunkLength = encoded[position].code
            }
            decoded as Array<String>
        }

        private fun prepareChars(s: String): CharArray {
            val chars = s.toCharArray()
            // Only single-char chunks get this extra XOR before the general decode.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x34).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The mask cycles every seven positions, so index 7 uses the same mask as index 0;
                // XOR with key xor mask is its own inverse.
                val mask = when (i % 7) {
                    0 -> 12
                    1 -> 103
                    2 -> 114
                    3 -> 59
                    4 -> 75
                    5 -> 70
                    else -> 52
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            // intern returns the pooled instance, so equal decoded strings share one object.
            return String(chars).intern()
        }
    }
}

/**
 * Holds the data for one open-item row; content is a lambda created once per instance and read by
 * ProjectMenu.
 */
private class OpenItemMenuEntry(
    private val readOnly: Boolean,
    private val item: OpenItem,
    private val entry: ApplicationManagerModelProjectEntry,
) {
    /**
     * Row layout: icon, a title fixed at 192 dp, then a trailing slot of fixed size; a readOnly
     * row is drawn at medium alpha.
     */
    val content: @Composable RowScope.() -> Unit = {
        val alpha = if (readOnly) ContentAlpha.medium else 1f
        ImageFromDataUrl(item.iconUrl, decodedStrings[2], Modifier.size(3.unit), alpha)
        Spacer(Modifier.width(1.unit))
        Text(item.title, Modifier.requiredWidth(192.dp))
        Spacer(Modifier.width(1.unit))

        val contentDescription = decodedStrings[0]
        val iconModifier = Modifier.size(2.unit)

        // Only the current default open item gets a checkmark; others keep the space free
        if (item.key == entry.defaultOpenItemKey) {
            Icon(Icon.Checkmark, contentDescription, iconModifier)
        } else {
            Spacer(iconModifier)
        }
    }

    companion object {
        // Packed string table: chunks prefixed by their length, each decoded with a fixed key
        @Suppress("all")
        private val decodedStrings: Array<String> = run {
            // Same chunk layout as the table in ProjectMenuClick, with three slots, a first chunk
            // of eight chars and key 85.
            val decoded = arrayOfNulls<String>(3)
            var index = 0
            val encoded = ""
            val length = encoded.length
            var chunkLength = 8
            var position = -1
            decoded.fill("")
            while (encoded.isNotEmpty()) {
                position++
                decoded[index++] = decode(85, prepareChars(encoded.substring(position, position + chunkLength)))
                position += chunkLength
                if (position >= length) break
                chunkLength = encoded[position].code
            }
            decoded as Array<String>
        }

        private fun prepareChars(s: String): CharArray {
            val chars = s.toCharArray()
            // As above, only single-char chunks get this extra XOR.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x12).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // Same seven-step mask cycle, with this class's own mask values.
                val mask = when (i % 7) {
                    0 -> 55
                    1 -> 77
                    2 -> 52
                    3 -> 114
                    4 -> 30
                    5 -> 64
                    else -> 18
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}

/**
 * Row content for the hide action: a label translated through tra with one key-value pair from the
 * table, shown next to the projectHide hotkey by MenuItemWithHotkey.
 */
private class HideItemMenuEntry(
    private val i18n: I18n,
) {
    val content: @Composable RowScope.() -> Unit = {
        val label = decodedStrings[0]
        MenuItemWithHotkey(tra(i18n, label, decodedStrings[2] to decodedStrings[3]), projectHide)
    }

    companion object {
        // Packed string table split over two sources, each decoded with its own key
        @Suppress("all")
        private val decodedStrings: Array<String> = run {
            // Four slots filled in order by both sources together.
            val decoded = arrayOfNulls<String>(4)
            var index = 0
            // Each triple gives the encoded text, the first chunk length and the XOR key; index is
            // not reset between sources, so the second source's strings follow the first's.
            for ((encoded, firstChunkLength, key) in listOf(Triple("", 29, 14), Triple("", 7, 84))) {
                val length = encoded.length
                var chunkLength = firstChunkLength
                var position = -1
                decoded.fill("")
                while (encoded.isNotEmpty()) {
                    position++
                    decoded[index++] = decode(key, prepareChars(encoded.substring(position, position + chunkLength)))
                    position += chunkLength
                    if (position >= length) break
                    chunkLength = encoded[position].code
                }
            }
            decoded as Array<String>
        }

        private fun prepareChars(s: String): CharArray {
            val chars = s.toCharArray()
            // Only single-char chunks get this extra XOR before decode.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x23).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // Same seven-step mask cycle as the other tables, with its own values.
                val mask = when (i % 7) {
                    0 -> 86
                    1 -> 83
                    2 -> 117
                    3 -> 21
                    4 -> 67
                    5 -> 127
                    else -> 35
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}

/**
 * Reads settings and i18n from composition locals and hands them to the menu classes, which do not
 * look them up themselves.
 */
@Composable
internal fun ProjectMenu(entry: ApplicationManagerModelProjectEntry) {
    val settingsManager = LocalSettingsManager.current
    val i18n = LocalI18n.current
    val items = buildList {
        // With one open item or none there is nothing to choose between, so the open-item section
        // stays empty.
        if (entry.openItems.size > 1) {
            add(DropdownItem.Delimiter)

            // Read-only header row, labelled from projectsStrings, that introduces the open-item
            // rows.
            add(DropdownItem(i18n.tr(projectsStrings[38]!!), "", readOnly = true))

            // The current default is read-only, so it cannot be picked again; every row carries
            // its item key, which ProjectMenuClick matches against the open items.
            entry.openItems
                .map { item ->
                    val readOnly = item.key == entry.defaultOpenItemKey

                    DropdownItem(
                        item.key,
                        readOnly = readOnly,
                        content = OpenItemMenuEntry(
                            readOnly,
                            item,
                            entry
                        ).content
                    )
                }
                .forEach(::add)
        }
    }

    // The hide entry always comes first, followed by the optional open-item section starting with
    // a delimiter.
    Dropdown(
        buildList {
            add(
                DropdownItem(
                    projectsStrings[11]!!,
                    content = HideItemMenuEntry(i18n).content
                )
            )

            addAll(items)
        },
        onItemClick = ProjectMenuClick(
            settingsManager,
            entry
        ),
        anchorIndication = MoreIconHoverIndication(),
        anchor = ComposableSingletonsProjectsList.projectMenuAnchor,
    )
}
