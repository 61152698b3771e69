/*
 * Renders a collapsible proxy settings section whose content follows the settings manager's state
 * flow, which it observes with collectAsState. A stored DISABLED type is treated as SYSTEM. An
 * on/off preference toggles the proxy. FadeInOut blocks then show type-specific fields, password
 * fields and a bypass-hosts input according to the enabled flag and that type. Edits write back
 * through settingsManager.settings.update with copied settings objects. Labels come from index
 * lookups into two string tables built once at file load by unpackStrings and decodeEntry.
 */
package compose.views.settings.components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.flow.update
import androidx.compose.runtime.setValue
import jewel.Input
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSettingsManager

import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.views.settings.relocateOnInit

// Packed string tables: every chunk holds length-prefixed entries (the first entry's length is
// given separately) that are XOR-decoded with the chunk's key and a rotating seven-value pattern.
private val proxySectionStrings: Array<String> = unpackStrings(
    10,
    arrayOf(Triple("", '\t', 33), Triple("", '\u0007', 61)),
    0x2c,
    intArrayOf(125, 109, 60, 56, 3, 127, 44),
)

/**
 * Sized 13 so that indices 10 and 12, read for the toggle label, are inside the table.
 */
private val proxyContentStrings: Array<String> = unpackStrings(
    13,
    arrayOf(Triple("", '!', 1), Triple("", '2', 123)),
    0x53,
    intArrayOf(47, 71, 18, 14, 67, 116, 83),
)

/**
 * The expanded flag and onClick go straight to the section header. revealOnInit only changes the
 * modifier passed to the accordion switch.
 */
@Composable
fun ProxySection(
    expanded: Boolean = false,
    onClick: () -> Unit,
    revealOnInit: Boolean = false,
) {
    val settingsManager = LocalSettingsManager.current
    // Every settings.value read below runs during composition, so each recomposition sees the
    // latest emitted settings.
    val settings = settingsManager.settings.collectAsState()
    val osIntegration = LocalOsIntegration.current
    val i18n = LocalI18n.current

    // Rebuilt on every recomposition. DISABLED has no entry because it is mapped to SYSTEM before
    // any lookup.
    val proxyDescriptions = mapOf(
        ProxyType.SYSTEM to i18n.tr(proxySectionStrings[6]),
        ProxyType.AUTOMATIC to i18n.tr(proxySectionStrings[0]),
        ProxyType.HTTP to i18n.tr(proxySectionStrings[3]),
        ProxyType.SOCKS to i18n.tr(proxySectionStrings[2])
    )

    val relocateModifier = when {
        revealOnInit -> Modifier.relocateOnInit()
        else -> Modifier
    }

    val sectionTitle = i18n.tr(proxySectionStrings[9])

    CollapsibleSection(
        title = sectionTitle,
        expanded = expanded,
        onHeaderClick = onClick,
        accordionSwitchModifier = relocateModifier,
    ) {
        // Captures the CollapsibleSection receiver, because inside Column `this` refers to the
        // Column scope, and the visibility handlers need the section's scope.
        val collapsibleColumnScope = this
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A disabled proxy is shown as the system proxy once it gets enabled again
            val currentProxyType = when (settings.value.proxy.type) {
                // Example: a stored DISABLED type makes every visibility check below behave as
                // SYSTEM, so enabling the proxy shows the system proxy link.
                ProxyType.DISABLED -> ProxyType.SYSTEM
                else -> settings.value.proxy.type
            }

            // The handler is built with the currentProxyType of this recomposition, so it sees the
            // DISABLED-to-SYSTEM substitution.
            BooleanPreference(
                text = when (settings.value.proxy.enabled) {
                    true -> i18n.tr(proxyContentStrings[12])
                    else -> i18n.tr(proxyContentStrings[10])
                },
                value = settings.value.proxy.enabled,
                onChange = ProxyEnabledHandler(settingsManager, currentProxyType)
            )

            FadeInOut(
                visible = settings.value.proxy.enabled,
                onAnimationEnd = ProxyTypeVisibilityHandler(collapsibleColumnScope)
            ) {
                // ProxyTypeAnimatedContent returns a function that is invoked with the FadeInOut
                // receiver.
                ProxyTypeAnimatedContent(currentProxyType, proxyDescriptions, i18n, settingsManager)(this)
            }

            // The three conditions compare one type value, so at most one field below is visible
            // at a time. animateContentSize smooths the height change when they swap.
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier.animateContentSize(defaultTween())
            ) {
                FadeInOut(
                    visible = settings.value.proxy.enabled && currentProxyType == ProxyType.SYSTEM,
                    onAnimationEnd = ProxyLinkVisibilityHandler(collapsibleColumnScope)
                ) {
                    SystemProxyLinkField(i18n, osIntegration)(this)
                }

                FadeInOut(
                    visible = settings.value.proxy.enabled && currentProxyType == ProxyType.AUTOMATIC,
                    onAnimationEnd = PacLocationVisibilityHandler(collapsibleColumnScope)
                ) {
                    PacLocationField(i18n, settingsManager, settings)(this)
                }

                FadeInOut(
                    visible = settings.value.proxy.enabled && (currentProxyType == ProxyType.HTTP || currentProxyType == ProxyType.SOCKS),
                    onAnimationEnd = CollapsibleVisibilityHandler(collapsibleColumnScope)
                ) {
                    ProxyFieldContent(i18n, settingsManager, settings)(this)
                }
            }

            // remember without keys reads the password only on first composition, so later changes
            // to the stored password do not reset this state.
            val savedPassword = remember { mutableStateOf(settings.value.proxy.auth.password) }
            // Shown while enabled for HTTP, SOCKS and any other type that is neither SYSTEM nor
            // AUTOMATIC.
            FadeInOut(visible = settings.value.proxy.enabled && currentProxyType != ProxyType.SYSTEM && currentProxyType != ProxyType.AUTOMATIC) {
                ProxySectionFieldContent(i18n, settings, settingsManager, savedPassword)(this)
            }

            // Local state keeps the typed text responsive. Each keystroke also writes a full
            // settings copy to the flow. The initial value is taken only on first composition.
            var bypassHosts by remember { mutableStateOf(settings.value.proxy.bypassHosts) }
            FadeInOut(visible = settings.value.proxy.enabled) {
                Input(
                    value = bypassHosts,
                    onInput = { hosts ->
                        bypassHosts = hosts
                        settingsManager.settings.update { it.copy(proxy = it.proxy.copy(bypassHosts = hosts)) }
                    },
                    label = i18n.tr("Bypass hosts")
                )
            }
        }
    }
}

/**
 * For each chunk, the first entry's length is the code of the Char in the triple, and every later
 * entry is preceded by one char whose code gives its length. Example: first length 2 takes chars
 * 0–1, then char 2 holds the next length and reading resumes at 3.
 */
private fun unpackStrings(
    size: Int,
    chunks: Array<Triple<String, Char, Int>>,
    shortMask: Int,
    rotation: IntArray,
): Array<String> {
    val table = arrayOfNulls<String>(size)
    var count = 0
    for ((packed, firstLength, key) in chunks) {
        var length = firstLength.code
        var position = 0
        table.fill("")
        // An empty packed string skips the loop, so that chunk writes no entries and count stays
        // unchanged.
        while (packed.isNotEmpty()) {
            table[count++] = decodeEntry(packed.substring(position, position + length), key, shortMask, rotation)
            position += length
            // Stops once the cursor reaches the end, so no length char is read past the last
            // entry.
            if (position >= packed.length) break
            length = packed[position].code
            position++
        }
    }
    // The cast relies on fill having replaced every null, which happens only when chunks holds at
    // least one element.
    @Suppress("UNCHECKED_CAST")
    return table as Array<String>
}

/**
 * A one-char entry gets an extra XOR with shortMask before the common pass. Each char is then
 * XORed with key xor rotation[index % 7], so index 9 uses rotation[2]. intern returns the pooled
 * instance of the result.
 */
private fun decodeEntry(entry: String, key: Int, shortMask: Int, rotation: IntArray): String {
    val chars = entry.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor shortMask).toChar()
    }
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor rotation[index % 7])).toChar()
    }
    return String(chars).intern()
}
