/*
 * Renders the tools settings section as a collapsible block of preferences driven by two state
 * flows, the settings and the disk usage. Each flow is collected as Compose state, so any new
 * value recomposes the section, and each control writes back through the settings manager or a
 * helper handler. The labels come from two string tables built once at load time by unpackStrings
 * and passed through i18n.tr before display. Some rows appear only under conditions: on macOS,
 * while shell scripts are enabled, or when disk usage reports leftovers or cached downloads.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection

import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalDiskUsage
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import compose.components.decorations.FadeInOut
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.PathInput
import compose.views.settings.relocateOnInit

import navigation.LocalNavigator

// Per-position masks of the cipher that protects the strings of this file.
private val SECTION_MASKS = intArrayOf(116, 50, 68, 99, 107, 70, 46)
/**
 * Both mask arrays hold seven entries, which is why unpackStrings cycles them with index % 7.
 */
private val CONTENT_MASKS = intArrayOf(72, 18, 16, 125, 114, 6, 6)

private val SECTION_STRINGS: Array<String> = ArrayList<String>(6).apply {
    // The two calls append to the same list, so the second blob's strings take the indexes after
    // the first blob's.
    unpackStrings(this, "", 22, 38, 0x2e, SECTION_MASKS)
    unpackStrings(this, "", 28, 122, 0x2e, SECTION_MASKS)
}.toTypedArray().let { if (it.isEmpty()) Array(3) { "" } else it }

private val CONTENT_STRINGS: Array<String> = ArrayList<String>(16).apply {
    unpackStrings(this, "", 41, 122, 6, CONTENT_MASKS)
    unpackStrings(this, "", 22, 17, 6, CONTENT_MASKS)
}.toTypedArray().let { if (it.isEmpty()) Array(15) { "" } else it }

// A blob is a run of enciphered chunks; the char after each chunk gives the length of the next one.
private fun unpackStrings(target: MutableList<String>, blob: String, firstLength: Int, key: Int,
                          singleCharMask: Int, masks: IntArray) {
    var start = 0
    var length = firstLength
    // substring throws if a chunk length runs past the end of the blob.
    while (blob.isNotEmpty()) {
        val chars = blob.substring(start, start + length).toCharArray()
        if (chars.size == 1) {
            // A one-char chunk is XORed with singleCharMask first and then also goes through the
            // loop below.
            chars[0] = (chars[0].code xor singleCharMask).toChar()
        }
        for (index in chars.indices) {
            // The mask repeats every seven chars, so for example the char at index 9 uses
            // masks[2].
            chars[index] = (chars[index].code xor (key xor masks[index % 7])).toChar()
        }
        target.add(String(chars).intern())
        start += length
        // Unpacking stops only when the last chunk ends exactly at the end of the blob.
        if (start >= blob.length) {
            return
        }
        // The separator's char code is the next chunk's length; start++ skips the separator so it
        // is not part of that chunk.
        length = blob[start].code
        start++
    }
}

@Composable
fun ToolsSection(expanded: Boolean = false,
                 revealOnInit: Boolean = false,
                 onClick: () -> Unit) {
    val settings = LocalSettingsManager.current
    val statistics = LocalStatisticsManager.current
    val navigator = LocalNavigator.current
    val diskUsageManager = LocalDiskUsage.current
    val i18n = LocalI18n.current

    val diskUsage = diskUsageManager.diskUsage.collectAsState()
    val settingsInfo = settings.settings.collectAsState()
    CollapsibleSection(
        title = i18n.tr(SECTION_STRINGS[2]),
        expanded = expanded,
        onHeaderClick = onClick,
        accordionSwitchModifier = if (revealOnInit) Modifier.relocateOnInit() else Modifier
    ) {
        // The section scope is kept here because inside the FadeInOut lambda below, this refers to
        // that lambda's receiver.
        val collapsibleScope = this
        val application = LocalApplicationManager.current
        BooleanPreference(
            text = i18n.tr(CONTENT_STRINGS[9]),
            value = settingsInfo.value.tools.updateAllAutomatically,
            onChange = ToolsSectionSettingsToggle(settings))

        val installLocation = settingsInfo.value.install_location
        val defaultLocation = StandardPaths.appLocalDataLocation
        PathInput(
            path = installLocation?.ifEmpty { defaultLocation } ?: defaultLocation,
            onValueChange = onChooseLocation(application),
            filePickerLabel = i18n.tr(CONTENT_STRINGS[14]),
            label = i18n.tr(CONTENT_STRINGS[11]),
            placeholder = defaultLocation
        )

        BooleanPreference(
            text = i18n.tr(CONTENT_STRINGS[6]),
            value = settingsInfo.value.channelHistory > 1,
            onChange = ToolsSettingsToggle(settings),
            description = { OldBuildsDescription(diskUsage, i18n, application)(this) }
        )

        if (OS.isMac()) {
            BooleanPreference(
                text = i18n.tr(CONTENT_STRINGS[5]),
                value = settingsInfo.value.tools.restartDockWhenUpdated,
                onChange = { settings.updateSettingsAndWrite { s -> s.copy(tools = s.tools.copy(restartDockWhenUpdated = it)) } },
                description = i18n.tr(CONTENT_STRINGS[1])
            )
        }

        BooleanPreference(
            text = i18n.tr(CONTENT_STRINGS[3]),
            value = settingsInfo.value.shellScripts.enabled,
            onChange = ShellScriptsToggle(settings)::invoke,
        )

        // The location input is shown only while shell scripts are enabled, and the end of its
        // animation is reported with the section scope.
        FadeInOut(
            visible = settingsInfo.value.shellScripts.enabled,
            onAnimationEnd = ShellScriptsVisibilityHandler(collapsibleScope)::invoke
        ) {
            ShellScriptsLocationInput(i18n, settingsInfo, settings)(this)
        }

        val direction = LocalLayoutDirection.current

        // Shown only when leftover IDE directory info is present.
        FadeInOut(visible = !diskUsage.value.leftoverIDEDirectoryInfo.isEmpty()) {
            LeftoverDirectoriesField(direction, i18n, diskUsage, statistics, navigator)(this)
        }

        // A cache of 0 bytes hides this field, and any positive size shows it.
        FadeInOut(visible = diskUsage.value.downloadCacheBytes > 0L) {
            ToolsSectionField(direction, i18n, diskUsage, diskUsageManager)
        }
    }
}
