/*
 * Builds the settings screen: a header with a translated label, a contact link and a build-year
 * line, placed above a SettingsContent body that does the rest of the work. The header text comes
 * from a string table built once at load time, where each length-prefixed part of a chunk is run
 * through a per-character XOR. When a field to scroll to is given, its section starts expanded and
 * a one-shot flag asks the content to scroll there. Other sections keep their expanded state
 * across recreation through saveable state.
 */
package compose.views.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.onPlaced

import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import components.layout.View
import components.layout.ViewDelimiter
import components.layout.viewDelimiterDefaultPadding

import compose.components.Link
import compose.components.POSITIONS
import compose.components.decorations.SecondaryText

import jewel.unit

import navigation.LocalNavigator

import unnamed.APP_HORIZONTAL_PADDING

// Encoded string table: each chunk holds length-prefixed parts, XOR-decoded with the chunk's key
private val headerStrings: Array<String?> = run {
    // The table has fifteen slots. The count keeps running across chunks, so the second chunk's
    // parts are stored after the first chunk's.
    val strings = arrayOfNulls<String>(15)
    var count = 0
    // Each triple holds the chunk text, the length of its first part and the XOR key for that
    // chunk.
    for ((chunk, firstLength, key) in listOf(Triple("", 10, 36), Triple("", 50, 120))) {
        var length = firstLength
        var index = 0
        strings.fill("")
        while (chunk.isNotEmpty()) {
            strings[count++] = decodeHeaderString(key, chunk.substring(index, index + length))
            index += length
            if (index >= chunk.length) break
            // The character after each part gives, by its code, the length of the next part, and
            // it is then skipped. For example, a first part at 0..10 followed by a character with
            // code 5 at index 10 makes the next part 11..16.
            length = chunk[index].code
            index++
        }
    }
    strings
}

/**
 * The XOR mask repeats every seven characters and is combined with the key, so with key 36
 * position 0 uses 36 xor 98 = 70. A single-character input is XORed with 0x7d before that. The
 * result is interned.
 */
private fun decodeHeaderString(key: Int, text: String): String {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x7d).toChar()
    }
    val mask = intArrayOf(98, 7, 45, 88, 98, 55, 125)
    for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor mask[i % 7])).toChar()
    }
    return String(chars).intern()
}

@Suppress("LongMethod", "SpreadOperator")
@Composable
fun Settings(updates: UpdateInfo, scrollToField: Fields? = null) {
    // Uses remember rather than rememberSaveable, so the scroll request is not restored after
    // recreation.
    val scrollToFirstField = remember { mutableStateOf(scrollToField != null) }
    val selectedTab = rememberSaveable { mutableStateOf(POSITIONS.LEFT) }
    // The section that is the scroll target is forced open so the content has something to scroll
    // to.
    val shellScriptsExpanded = initExpandedDependingOnExpandCondition(scrollToField == Fields.ShellScripts)
    val proxyExpanded = initExpandedDependingOnExpandCondition(scrollToField == Fields.Proxy)

    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val accountManager = LocalAccountManager.current

    View(
        header = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The contact link goes through the statistics manager, which receives the
                    // navigator and the target.
                    SecondaryText(i18n.tr(headerStrings[0]) + " ")
                    Link(
                        text = i18n.tr(headerStrings[7]),
                        style = MaterialTheme.typography.body2,
                        onClick = { statisticsManager.navigateTo(navigator, CONTACT, null) }
                    )
                }
                Row(
                    modifier = Modifier.padding(top = 0.5.unit),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The build year sits between two table strings, and this line is not passed
                    // through i18n.
                    SecondaryText(headerStrings[8] + Build.buildYear + headerStrings[10])
                }
            }
        },
        paddings = PaddingValues(0.unit),
        scrollable = false
    ) {
        // Passes each section's expanded state along with whether it is the target, which lets the
        // content decide where to scroll.
        SettingsContent(
            i18n, scrollToFirstField, selectedTab, accountManager, updates,
            shellScriptsExpanded, scrollToField == Fields.ShellScripts,
            proxyExpanded, scrollToField == Fields.Proxy, statisticsManager
        ).Content()
    }
}

@Suppress("KDocMissingDocumentation")
fun Modifier.relocateOnInit(): Modifier = composed {
    RelocateOnInit(this)
}

@Composable
private fun initExpandedDependingOnExpandCondition(condition: Boolean): MutableState<Boolean> =
    if (condition) {
        remember { mutableStateOf(true) }
    } else {
        rememberSaveable { initExpandedState() }
    }

private fun initExpandedState(): MutableState<Boolean> = mutableStateOf(false)

// Where the header's contact link leads
internal const val CONTACT = "mailto:support@localhost"

@Composable
internal fun AccountDelimiter() {
    // The horizontal padding follows the app's inset, while the vertical padding keeps the
    // delimiter defaults.
    ViewDelimiter(
        PaddingValues(
            start = APP_HORIZONTAL_PADDING,
            top = viewDelimiterDefaultPadding.calculateTopPadding(),
            end = APP_HORIZONTAL_PADDING,
            bottom = viewDelimiterDefaultPadding.calculateBottomPadding()
        )
    )
}
