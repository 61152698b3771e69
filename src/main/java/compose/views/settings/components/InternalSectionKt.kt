/*
 * Builds the internal settings section as a collapsible Compose section, and lists the graphics
 * APIs offered for the current OS. The section title and several toggle labels come from two
 * string tables. These are decoded once, when the file's top-level values are set up, and each
 * label goes through i18n.tr. Each toggle reads its value from the settings state collected during
 * composition and writes back through the settings manager, so a change recomposes the section
 * with the new value. The login rows share one remembered message state between the text input and
 * the login button.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventSection
import com.jetbrains.toolbox.datamodel.GraphicsApi
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.Field
import compose.components.form.DefaultFieldPaddings
import jewel.unit
import jewel.Button
import androidx.compose.material.Text
import navigation.Screen
import navigation.LocalNavigator

/**
 * Decoded into five entries, of which only index 2 is read here, as the section title.
 */
private val strings: Array<String> = decodeStrings(
    5,
    intArrayOf(68, 80, 62, 53, 89, 80, 42),
    0x2a,
    Triple("", 19, 125),
    Triple("", 28, 101)
)

/**
 * Decoded into nine entries; indices 0 to 4 and 8 label the toggles below.
 */
private val sectionStrings: Array<String> = decodeStrings(
    9,
    intArrayOf(92, 35, 19, 22, 34, 93, 118),
    0x76,
    Triple("", 11, 7),
    Triple("", 50, 49)
)

// Each segment holds length-prefixed chunks (the first length is given separately);
// every chunk is XOR-decoded with the segment key combined with the rotating key table.
private fun decodeStrings(
    count: Int,
    keys: IntArray,
    singleCharKey: Int,
    vararg segments: Triple<String, Int, Int>
): Array<String> {
    // Chunks from all segments are written one after another through next, so the segments
    // together must hold no more than count chunks or the write runs past the array.
    val result = arrayOfNulls<String>(count)
    var next = 0
    for ((packed, firstLength, segmentKey) in segments) {
        var length = firstLength
        var start = 0
        result.fill("")
        while (packed.isNotEmpty()) {
            val chars = packed.substring(start, start + length).toCharArray()
            // A one-character chunk is XORed with singleCharKey before the common pass, so it is
            // XORed twice in total.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor singleCharKey).toChar()
            }
            for (i in chars.indices) {
                // Character i uses segmentKey xor keys[i % 7], so the key pattern repeats every
                // seven characters, and keys needs at least seven entries.
                chars[i] = (chars[i].code xor (segmentKey xor keys[i % 7])).toChar()
            }
            // Interning makes equal decoded strings share one instance.
            result[next++] = String(chars).intern()
            start += length
            if (start >= packed.length) {
                break
            }
            // After each chunk, the character at start holds the next chunk's length as its code,
            // and start then moves past that character.
            length = packed[start].code
            start++
        }
    }
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

@Composable
public fun InternalSection() {
    val settingsManager = LocalSettingsManager.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val navigator = LocalNavigator.current
    val snackbarManager = LocalSnackbarManager.current
    val accountManager = LocalAccountManager.current
    // The State itself is kept, not only the delegated value, because GraphicsApiContent takes the
    // State and reads current settings from it.
    val settingsState = settingsManager.settings.collectAsState()
    val settings by settingsState
    CollapsibleSection(
        title = i18n.tr(strings[2]),
        onExpand = { generator ->
                statisticsManager.event(
                    Counters.UI.SelfSettings,
                    EventAction.ExpandSection + generator + EventSection.Internal
                )
            }) {
        // Start and end padding are computed for left-to-right layout whatever the actual
        // direction, and the bottom is 1.unit. The Licenses field below uses the current layout
        // direction instead.
        Field(
            paddings = PaddingValues(
                start = DefaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
                top = DefaultFieldPaddings.calculateTopPadding(),
                end = DefaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                bottom = 1.unit
            ),
            description = {
                GraphicsApiContent(settingsState, settingsManager)()
            }
        ) {
            Text(text = i18n.tr("Graphics API"))
        }
        // The shown value comes from settings.ui.windowMode, while changes go to
        // setShowPreviewDialog.
        BooleanPreference(text = i18n.tr(sectionStrings[0]), value = settings.ui.windowMode, onChange = {
            settingsManager.setShowPreviewDialog(it)
        })
        BooleanPreference(
            text = i18n.tr(sectionStrings[2]),
            value = settings.internal.showInstalledBuild,
            onChange = {
                settingsManager.setShowInstalledBuildEnabled(it)
            })
        BooleanPreference(
            text = i18n.tr(sectionStrings[8]),
            value = settings.internal.showManuallyInstalledBuild,
            onChange = {
                settingsManager.setShowManuallyInstalledBuildEnabled(it)
            })
        // These three toggles pass toggle objects built from the settings manager instead of
        // inline lambdas, so their write logic lives in those types.
        BooleanPreference(text = i18n.tr(sectionStrings[1]), value = settings.internal.noNivaTabs, onChange = InternalSettingToggle(settingsManager))
        BooleanPreference(text = i18n.tr(sectionStrings[3]), value = settings.ui.noColorfulIcons, onChange = UiSettingToggle(settingsManager))
        BooleanPreference(text = i18n.tr(sectionStrings[4]), value = settings.internal.enabled, onChange = InternalSettingsEnabledToggle(settingsManager))
        val layoutDirection = LocalLayoutDirection.current
        Field(paddings = PaddingValues(
            start = DefaultFieldPaddings.calculateStartPadding(layoutDirection),
            top = 13.dp,
            end = DefaultFieldPaddings.calculateEndPadding(layoutDirection),
            bottom = DefaultFieldPaddings.calculateBottomPadding()
        )) {
            Button(
                textContent = i18n.tr("Licenses"), onClick = {
                    navigator.navigate(Screen.ThirdParty)
                }
            )
        }
        Field {
            Button(textContent = i18n.tr("Send analytics events"),
                onClick = {
                    statisticsManager.sendAnalyticEvents()
                })
        }
        Field {
            // Each row's content object is invoked with the Field's receiver scope so it can draw
            // inside that field.
            ForcedDumpLink(i18n, statisticsManager, snackbarManager).invoke(this)
        }
        Field {
            EventLogRowContent(i18n, statisticsManager)(this)
        }
        Field {
            WhatsNewRowContent(i18n, navigator)(this)
        }
        // The message is remembered so typed text survives recomposition, and the same state
        // instance is read by LoginButtonContent below.
        val message = remember { mutableStateOf("") }
        Field {
            with(LabelContent(i18n)) { invoke() }
            LoginMessageInput(message, i18n).invoke(this)
        }
        Field {
            with(LoginButtonContent(i18n, accountManager, message)) { invoke() }
        }
    }
}

// The compiler's flag for the macOS Arm OpenGL choice: off
private fun controlFlowFlag(): Int = 0

public fun getAvailableGraphicsApi(): List<GraphicsApi> {
    // controlFlowFlag returns 0, so this is false and OpenGL is not added on macOS.
    val isMacArmWithOpenGlEnabled = controlFlowFlag() != 0
    // Default comes first and Software last on every OS. Windows gives Default, Direct3D, OpenGL,
    // Software; macOS gives Default, Metal, Software; other systems give Default, OpenGL,
    // Software.
    val lst = mutableListOf<GraphicsApi>().apply {
        add(GraphicsApi.Default)

        if (OS.isWindows()) {
            add(GraphicsApi.Direct3D)
        }

        if (OS.isMac()) {
            add(GraphicsApi.Metal)

            if (isMacArmWithOpenGlEnabled) {
                add(GraphicsApi.OpenGL)
            }
        } else {
            add(GraphicsApi.OpenGL)
        }

        add(GraphicsApi.Software)
    }
    // toList returns a read-only List, so callers cannot add to the list built here.
    return lst.toList()
}
