/*
 * Renders a settings card for the running app: its name, the build version with a copy button that
 * fades in while the pointer hovers over the card, the app icon, a button that logs a statistics
 * event and opens the log file, and a "what's new" link when an update exists. All label and
 * resource texts come from three private string tables, each filled once when the file's top-level
 * values initialize. If a table yields no entries, a fixed-size placeholder array is used, so the
 * fixed indices read by AppCard stay in range.
 */
package compose.views.settings.components

import unnamed.APP_ICON
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import components.COPY_BUTTON_SIZE
import components.CopyToClipboardButton
import compose.components.WhatsNewInAppLink
import compose.components.decorations.FadeInOut
import compose.components.decorations.SecondaryText
import compose.components.layout.CARD_ICON_SIZE
import compose.components.layout.Card
import jewel.Button
import jewel.getUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

// Flips a lone character with the given mask.
private fun maskSingleChar(text: String, singleCharMask: Int): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        // Only one-character entries are masked. Longer entries pass through unchanged before the
        // keyed XOR in decodeString.
        chars[0] = (chars[0].code xor singleCharMask).toChar()
    }
    return chars
}

// XORs every character with the key combined with a repeating seven-entry table.
private fun decodeString(key: Int, chars: CharArray, keyTable: IntArray): String {
    for (index in chars.indices) {
        // Table entries repeat every seven characters. For example, index 8 uses keyTable[1] and
        // index 13 uses keyTable[6].
        chars[index] = (chars[index].code xor (key xor keyTable[index % 7])).toChar()
    }
    // The result is interned, so equal decoded texts share one String instance.
    return String(chars).intern()
}

// Splits a packed block into entries: the first entry has the given length, each later entry is
// preceded by a character holding its length.
private fun decodeStrings(
    packed: String,
    firstLength: Int,
    key: Int,
    singleCharMask: Int,
    keyTable: IntArray,
    target: MutableList<String>,
) {
    var length = firstLength
    // Index starts at -1 so the increment at the top of each pass lands on the first character of
    // the entry. For example, with firstLength 3 the first entry is 0..3. Index then becomes 3,
    // the character at 3 gives the next length, and the next pass increments past it to start the
    // entry at 4.
    var index = -1
    while (packed.isNotEmpty()) {
        index++
        target.add(decodeString(key, maskSingleChar(packed.substring(index, index + length), singleCharMask), keyTable))
        index += length
        // The loop stops once the consumed entries reach the end of the packed block, so no length
        // character is read past it.
        if (index >= packed.length) {
            break
        }
        length = packed[index].code
    }
}

private val strings: Array<String> =
    (ArrayList<String>().apply {
        val keyTable = intArrayOf(67, 34, 71, 57, 64, 78, 119)
        decodeStrings("", 11, 18, 0x77, keyTable, this)
        decodeStrings("", 7, 40, 0x77, keyTable, this)
    }.toTypedArray()).let { if (it.isEmpty()) Array(1) { "" } else it }


private val imageStrings: Array<String> =
    (ArrayList<String>().apply {
        val keyTable = intArrayOf(64, 67, 90, 83, 60, 21, 20)
        decodeStrings("", 16, 48, 0x14, keyTable, this)
        decodeStrings("", 7, 114, 0x14, keyTable, this)
    }.toTypedArray()).let { if (it.isEmpty()) Array(4) { "" } else it }


private val buttonStrings: Array<String> =
    (ArrayList<String>().apply {
        decodeStrings("", 25, 26, 0x30, intArrayOf(49, 22, 62, 83, 41, 68, 48), this)
    }.toTypedArray()).let { if (it.isEmpty()) Array(2) { "" } else it }


@Composable
fun AppCard(updates: UpdateInfo) {
    val osIntegration = LocalOsIntegration.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n: I18n = LocalI18n.current
    // Remembered across recompositions. The card's enter and exit pointer handlers set it, and the
    // copy button's visibility follows it.
    var hoverState by remember {
        mutableStateOf(false)
    }
    // Both pointer handlers return false, so moves over the card are not consumed and still reach
    // its children.
    Card(
        name = strings.get(0),
        description = {
            Row (
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.heightIn(min = COPY_BUTTON_SIZE),
            ){
                SecondaryText(Build.version)
                Spacer(Modifier.width(getUnit(0.5)))
                // The copy button is shown only while the pointer is over the card.
                FadeInOut(hoverState, content = ComposableSingletonsAppCardKt.copyVersionsButton)
            }

        },
        modifier = Modifier.pointerMoveFilter(
            onExit = {
                hoverState = false
                false
            },
            onEnter = {
                hoverState = true
                false
            }
        ),
        icon = {
            Image(
                painterResource(imageStrings.get(3).ifEmpty { APP_ICON }),
                tra(
                    i18n,
                    imageStrings.get(0),
                    imageStrings.get(2) to imageStrings.get(1)
                ),
                modifier = Modifier.size(CARD_ICON_SIZE, Dp.Unspecified)
            )
        },
        action = {
            Button(
                i18n.tr(buttonStrings.get(1)),
                onClick = {
                    statisticsManager.event(
                        Counters.UI.SelfSettings,
                        EventAction.Log + EventGenerator.Mouse
                    )
                    GlobalScope.launch {
                        // This runs on GlobalScope, so opening the log file is not tied to this
                        // composable and is not cancelled if the card leaves composition.
                        osIntegration.openLogFile()
                    }
                }
            )
        },
        links = {
            if (updates.updateAvailable && updates.whats_new != null) {
                // Both conditions are needed: the link appears only when an update is available
                // and its whats_new value is non-null.
                WhatsNewInAppLink(updates)
            }
        })
}
