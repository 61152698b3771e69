/*
 * Renders a collapsible configuration block for one installed tool and prepares the text it shows.
 * Two groups of strings are decoded once, when the file loads: decodeBlob splits a blob into
 * length-prefixed chunks and hands each chunk to decodeChunk, which undoes an XOR with a key and a
 * position-dependent salt. ConfigurationSection then indexes the resulting arrays for titles and
 * labels. The composable reads the statistics, i18n, settings, OS and application managers from
 * composition locals, and each control forwards user changes to the application manager, several
 * of them inside appManager.launch. normalizeXmx converts a heap-size text into megabytes for the
 * heap label.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.LayoutDirection
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventSection
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.form.BooleanPreference
import jewel.Input
import kotlinx.coroutines.launch
import compose.components.form.CollapsibleSection
import compose.components.form.Field
import compose.components.form.PathInput
import compose.components.form.DefaultFieldPaddings
import jewel.getUnit
import jewel.Label

/**
 * Decodes an XOR-encoded blob. The first chunk has the given length,
 * every following chunk is prefixed by a char holding its length.
 */
private fun decodeBlob(
    blob: String,
    firstLength: Char,
    key: Int,
    singleCharMask: Int,
    salt: (Int) -> Int,
    into: MutableList<String>,
) {
    var start = 0
    var length = firstLength.code
    while (blob.isNotEmpty()) {
        into += decodeChunk(blob.substring(start, start + length), key, singleCharMask, salt)
        start += length
        // Reaching the end of the blob is the only way out of the loop for a non-empty blob, so
        // each prefix must fit in the chars that remain, or substring throws.
        if (start >= blob.length) {
            return
        }
        // The prefix char's code is the next chunk's length, and start++ skips that char so it is
        // not part of the chunk.
        length = blob[start].code
        start++
    }
}

private fun decodeChunk(chunk: String, key: Int, singleCharMask: Int, salt: (Int) -> Int): String {
    val chars = chunk.toCharArray()
    // A one-char chunk gets an extra XOR with singleCharMask before the common pass, so single
    // chars are encoded differently from longer chunks.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor singleCharMask).toChar()
    }
    for (index in chars.indices) {
        // Each char is XORed with key combined with salt(index % 7), so the salt pattern repeats
        // every seven positions; because XOR undoes itself, the same key and salt restore the
        // text.
        chars[index] = (chars[index].code xor (key xor salt(index % 7))).toChar()
    }
    // intern returns the pooled instance for equal strings, so repeated decoded values share one
    // object.
    return String(chars).intern()
}

/**
 * Salt table for the section strings: positions 0 to 5 have their own values and position 6 takes
 * the else branch, since decodeChunk only passes 0 to 6.
 */
private fun sectionSalt(position: Int): Int = when (position) {
    0 -> 124
    1 -> 77
    2 -> 53
    3 -> 41
    4 -> 106
    5 -> 32
    else -> 65
}

/**
 * Salt table for the content strings, used in the same way as sectionSalt.
 */
private fun contentSalt(position: Int): Int = when (position) {
    0 -> 92
    1 -> 25
    2 -> 90
    3 -> 125
    4 -> 48
    5 -> 118
    else -> 102
}

/**
 * Chunks from both blobs are appended in order to one list, so the second blob's indices continue
 * after the first's; if the list is empty, an array of four empty strings is used so the
 * strings[3] lookup stays in range.
 */
private val strings: Array<String> = ArrayList<String>().apply {
    decodeBlob("", '\u0017', 104, 0x41, ::sectionSalt, this)
    decodeBlob("", '\u001c', 68, 0x41, ::sectionSalt, this)
}.toTypedArray().let { if (it.isEmpty()) Array(4) { "" } else it }

/**
 * Same scheme with the content salt and mask; the empty-case array holds eleven entries, enough
 * for the highest index used, contentStrings[10].
 */
private val contentStrings: Array<String> = ArrayList<String>().apply {
    decodeBlob("", '\u0018', 5, 0x66, ::contentSalt, this)
    decodeBlob("", '\u0014', 33, 0x66, ::contentSalt, this)
}.toTypedArray().let { if (it.isEmpty()) Array(11) { "" } else it }

/**
 * Normalizes Xmx value to megabytes for display.
 * Accepts formats like "512m", "2048k", "4g", or plain numbers (bytes).
 * Returns 0 if the input is invalid or empty.
 */
internal fun normalizeXmx(xmx: String): Long {
    // A plain number is taken as bytes and divided by 1024*1024 with integer division, so
    // "1073741824" gives 1024 and any value under one mebibyte gives 0.
    val bytes = xmx.toLongOrNull()
    return when {
        bytes != null -> bytes / (1024 * 1024)
        // Only lower-case suffixes are checked: "2048k" gives 2, "4g" gives 4096 and "512m" gives
        // 512. "4G", "" and a non-numeric prefix all end at 0.
        xmx.endsWith('k') -> xmx.trimEnd('k').toLongOrNull()?.div(1024) ?: 0L
        xmx.endsWith('g') -> xmx.trimEnd('g').toLongOrNull()?.times(1024) ?: 0L
        xmx.endsWith('m') -> xmx.trimEnd('m').toLongOrNull() ?: 0L
        else -> xmx.toLongOrNull() ?: 0L
    }
}

/**
 * Content is composed only through CollapsibleSection's content lambda. Expanding reports an
 * ExpandSection event combined with the generator passed to onExpand and the Configuration
 * section.
 */
@Composable
fun ConfigurationSection(tool: ApplicationManagerModelLocalEntryModel) {
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val settingsManager = LocalSettingsManager.current
    // settings is delegated state, so reading settings.shellScripts.enabled below recomposes this
    // function when the settings change.
    val settings by settingsManager.settings.collectAsState()

    CollapsibleSection(
        title = i18n.tr(strings[3]),
        onExpand = { generator ->
            statisticsManager.event(
                Counters.UI.ToolSettings,
                EventAction.ExpandSection + generator + EventSection.Configuration
            )
        },
    ) {
        val osManager = LocalOsIntegration.current
        val appManager = LocalApplicationManager.current
        // settingsState is handed to ShellScriptNameInput as a State object rather than as its
        // current value.
        val settingsState = settingsManager.settings.collectAsState()

        // Top padding is zero, while start, end and bottom reuse DefaultFieldPaddings resolved for
        // a left-to-right layout; the uninstall call runs inside appManager.launch with the feed
        // item's application type and the channel id.
        Field(
            paddings = PaddingValues(
                start = DefaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
                top = getUnit(0),
                end = DefaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                bottom = DefaultFieldPaddings.calculateBottomPadding(),
            ),
            input = {
                BasicText(
                    i18n.tr("Uninstall"),
                    Modifier.clickable { appManager.launch { appManager.uninstallApplication(tool.feedItem.applicationType, tool.channelId) } },
                )
            }
        )

        // A missing version or install location falls back to an empty string for the texts and
        // for showInFileManager.
        Field(
            label = {
                BasicText(i18n.tr("Version"))
            },
            description = {
                BasicText(i18n.tr("Installed version: {0}", tool.version ?: ""))
            },
            trailingAction = {
                BasicText(
                    i18n.tr("Show in folder"),
                    Modifier.clickable { osManager.showInFileManager(tool.installLocationUri ?: "") },
                )
            },
            input = {
                BasicText(tool.version ?: "")
            }
        )

        Field(input = { ConfigurationInput(tool, i18n, appManager) })

        // Missing tool settings make the confirmation toggle start as false.
        BooleanPreference(
            i18n.tr(contentStrings[0]),
            tool.settings?.requiresConfirmation ?: false,
            onChange = ChannelSettingsToggle(appManager, tool),
        )

        Field(
            label = { LabelEntryContent(i18n)() },
            description = { with(DescriptionContent(i18n, osManager, tool)) { invoke() } },
            trailingAction = { CopyPathContent(tool, i18n)() },
            input = { with(PathTextContent(tool)) { invoke() } },
        )

        // The run-as-admin toggle is composed only on Windows and writes through setRunAsAdmin
        // with the tool id and channel id.
        if (OS.isWindows()) {
            BooleanPreference(
                i18n.tr(contentStrings[10]),
                tool.settings?.runAsAdmin ?: false,
                onChange = { runAsAdmin ->
                    appManager.setRunAsAdmin(tool.id, tool.channelId, runAsAdmin)
                },
            )
        }

        // The heap, VM options, data location and clear-location fields exist only when the
        // settings model has an intellij part.
        tool.settingsModel.intellij?.let { ideSettings ->
            val isValidXmx = remember { mutableStateOf(true) }
            // The flag starts true when no custom xmx is set; keying remember on ideSettings.xmx
            // re-creates it whenever that value changes, while isValidXmx keeps its value across
            // such changes.
            var memoryConfigIsDefault by remember(ideSettings.xmx) {
                mutableStateOf(ideSettings.xmx == null)
            }
            // The label shows the default heap converted to megabytes by normalizeXmx, and the
            // reset text is clickable only while a custom value exists.
            Field(
                label = { Label(i18n.tr(contentStrings[8], normalizeXmx(ideSettings.defaultXmx))) },
                trailingAction = {
                    BasicText(
                        i18n.tr("Reset to default"),
                        Modifier.clickable(enabled = !memoryConfigIsDefault) {
                            // resetCustomMaxHeap's result becomes the new flag, and a duplicate of
                            // the settings model, not the live one, is passed to
                            // applySettingsModel.
                            memoryConfigIsDefault = ideSettings.resetCustomMaxHeap()
                            appManager.launch {
                                appManager.applySettingsModel(tool.feedItem.applicationType, tool.channelId, tool.settingsModel.duplicate())
                            }
                        },
                    )
                },
                // the heap field starts again from the heap when it is reset (the reset changes the settings in place)
                input = { key(memoryConfigIsDefault) { MaxHeapRow(i18n, ideSettings, isValidXmx, appManager, tool).invoke(this) } },
            )

            Field(
                description = { ConfigurationSectionColumnContent(i18n, statisticsManager, appManager, tool, osManager)(this) },
                input = { Input(ideSettings.customVmOptions, onChange = VmOptionsChanged(appManager, tool, ideSettings)) },
            )

            PathInput(
                path = ideSettings.dataLocation,
                description = i18n.tr(contentStrings[5]),
                label = i18n.tr(contentStrings[2]),
                filePickerLabel = i18n.tr(contentStrings[6]),
                onValueChange = { value ->
                    appManager.launch {
                        // A new data location is applied by duplicating the settings model with an
                        // empty first argument and the chosen path.
                        appManager.applySettingsModel(tool.feedItem.applicationType, tool.channelId, tool.settingsModel.duplicate("", value))
                    }
                },
            )

            Field(
                trailingAction = {
                    BasicText(
                        i18n.tr("Clear data location"),
                        Modifier.clickable {
                            // The event is recorded first; then the location is cleared and the
                            // file manager opens ideSettings.dataLocation as it reads at click
                            // time.
                            statisticsManager.event(
                                Counters.UI.ToolSettings,
                                EventAction.DataLocationCleared + EventSection.Configuration
                            )
                            appManager.clearDataLocation(tool.id)
                            osManager.showInFileManager(ideSettings.dataLocation)
                        },
                    )
                },
                input = {
                    BasicText(i18n.tr("Clear the data location to use the default one"))
                }
            )
        }
        // Shell script settings apply to IntelliJ-based tools and to one specific application type.
        if (tool.settingsModel.intellij != null || tool.feedItem.applicationType == contentStrings[1]) {
            // enabled is read from the collected settings and passed to both the description and
            // the name input.
            val enabled = settings.shellScripts.enabled
            Field(
                description = { with(ShellScriptDescription(enabled, i18n, statisticsManager)) { invoke() } },
                input = { with(ShellScriptNameInput(enabled, tool, i18n, settingsState, appManager)) { invoke() } },
            )
        }
    }
}
