/*
 * Renders the description row for one installed tool entry: version text with a build-and-date
 * tooltip when no visible progress exists, otherwise a progress bar, plus an optional what's-new
 * link underneath. Internal settings are collected as state, so toggling them recomposes the row.
 * The tooltip and label texts come from two string arrays. One is filled once by a chunked
 * character decoder lower in the file.
 */
package components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ActionProgress
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.i18n.tra
import compose.components.WhatsNewInToolLink
import compose.components.decorations.SecondaryText
import compose.jewel.TooltipArea
import jewel.getUnit

@Composable
internal fun ToolDescription(entry: ApplicationManagerModelLocalEntryModel, opening: Boolean) {
    val i18n = LocalI18n.current
    val settingsManager = LocalSettingsManager.current
    val settings by settingsManager.settings.collectAsState()
    val progress = entry.progress
    // The build number is shown only in internal mode, and the flag consulted depends on whether
    // the entry was detected rather than installed here.
    val displayBuildNumber = settings.internal.enabled && (if (entry.isDetected) {
        settings.internal.showManuallyInstalledBuild
    } else {
        settings.internal.showInstalledBuild
    })
    Column {
        Row {
            // A null progress or one whose state is HIDDEN counts as idle; any other progress type
            // replaces the version text with the bar.
            if (progress == null || progress.state.value.type == ActionProgress.ProgressType.HIDDEN) {
                // The release date is only shown when both the release and expiry dates are known
                val releasedDate = remember(entry.feedItem.released, i18n.locale) {
                    // Remembered per released value and locale, so the date is reformatted only
                    // when either changes.
                    if (entry.feedItem.released.isNotEmpty()) {
                        if (entry.feedItem.expires.isNotEmpty()) {
                            "" + formatReleasedDate(entry.feedItem.released, i18n.locale)
                        } else {
                            ""
                        }
                    } else {
                        ""
                    }
                }
                // The releasedDate suffix is appended directly to the build string passed as the
                // tooltip argument, so an empty suffix leaves just the build.
                TooltipArea(i18n.tra(stringTable[71], stringTable[54] to entry.feedItem.build + releasedDate)) {
                    // While opening, a fixed translated label replaces the version entirely.
                    val text: String = if (opening) {
                        i18n.tr(TooltipStrings.table[1])
                    } else {
                        val version = entry.feedItem.getToolVersion(displayBuildNumber)
                        // The quality suffix needs both shouldDisambiguate and a non-null filter
                        // quality name; the leading space separates it from the version, giving
                        // the version, a space, then the translated quality phrase.
                        val qualitySuffix = if (entry.shouldDisambiguate) {
                            val qualityName = entry.settings?.filter?.quality?.name
                            if (qualityName == null) {
                                ""
                            } else {
                                " " + i18n.tra(TooltipStrings.table[0], TooltipStrings.table[3] to qualityName)
                            }
                        } else {
                            ""
                        }
                        version + qualitySuffix
                    }
                    SecondaryText(text)
                }
            } else {
                ProgressBar(progress)
            }
        }
        // Only the default update's feed item is checked; a Spacer of 0.75 units separates the
        // link from the row above.
        if (entry.defaultUpdate?.feedItem?.whatsNew != null) {
            Spacer(Modifier.height(getUnit(0.75)))
            WhatsNewInToolLink(entry, EventSource.ToolTab)
        }
    }
}

// Decoded texts of the tooltip content, built on first use
private object TooltipStrings {
    /**
     * Filled once, when the object is first accessed.
     */
    val table: Array<String> = decodeStrings()
}

/**
 * Only a one-character string is altered (XOR with 79); longer strings pass through as plain char
 * arrays.
 */
private fun splitChars(str: String): CharArray {
    val cArr: CharArray = str.toCharArray()
    if (cArr.size == 1) {
        cArr[0] = (cArr[0].code xor 79).toChar()
    }
    return cArr
}

/**
 * Each character is XORed with key xor a per-position value that cycles every 7 indices; for
 * example, index 8 uses the index-1 value, key xor 52.
 */
private fun decryptChars(key: Int, cArr: CharArray): String {
    val strLength = cArr.size
    var i2 = 0
    while (strLength > i2) {
        val typeParameter = cArr[i2]
        val numCode: Int
        when (i2 % 7) {
            0 -> {
                numCode = 96
            }

            1 -> {
                numCode = 52
            }

            2 -> {
                numCode = 106
            }

            3 -> {
                numCode = 116
            }

            4 -> {
                numCode = 72
            }

            5 -> {
                numCode = 41
            }

            else -> {
                numCode = 79
            }
        }
        cArr[i2] = (typeParameter.code xor (key xor numCode)).toChar()
        i2++
    }
    // Interning makes equal decoded texts share one String instance.
    return String(cArr).intern()
}

/**
 * Reads the source as chunks. The code of the character just before each chunk gives the chunk's
 * length. Each chunk is decoded and stored in the next slot of the four-entry array.
 */
private fun decodeStrings(): Array<String> {
    val obj = Array(4) { "" }
    var count = 0
    var str10 = ""
    var i3 = str10.length
    var re = '%'.code
    var i5: Int = -1
    outer@ while (str10.isNotEmpty()) {
        var key = 108
        i5++
        var chunk = str10.substring(i5, i5 + re)
        var stage = -1
        while (true) {
            val value = decryptChars(key, splitChars(chunk))
            // Stage 0 is the second phase with key 55; it returns the array once its input runs
            // out.
            if (stage == 0) {
                obj[count++] = value
                i5 += re
                if (i5 < i3) {
                    re = str10[i5].code
                } else {
                    return obj
                }
            } else {
                obj[count++] = value
                i5 += re
                if (i5 < i3) {
                    re = str10[i5].code
                    continue@outer
                }
                // When the first input is exhausted, decoding restarts on a second input with
                // initial chunk length 11.
                str10 = ""
                i3 = str10.length
                re = '\u000b'.code
                i5 = -1
            }
            key = 55
            i5++
            chunk = str10.substring(i5, i5 + re)
            stage = 0
        }
    }
    return obj
}

private var branchState: Int = 0
/**
 * Indices 71 and 54 of this table supply the tooltip template and its argument name.
 */
private val stringTable: Array<String> = toolsListStrings
