/*
 * Shows a license agreement screen for a tool. The agreement's HTML fills the scrollable body, and
 * a footer holds a checkbox and two buttons. The primary button stays disabled until the checkbox
 * is ticked. When pressed, it starts a coroutine on the application manager that accepts the
 * agreement and then proceeds, and it navigates back at once. The other button only navigates
 * back. The labels are looked up by index in innerStrings, which is built from encoded sources
 * when the file loads.
 */
@file:JvmName("LicenseAgreementKt")

package compose.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.ToolAndItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.i18n.tra
import components.layout.ViewBody
import components.layout.ViewFooter
import compose.jewel.SimpleHtmlView
import jewel.Button
import jewel.Checkbox
import jewel.unit
import kotlinx.coroutines.launch
import navigation.LocalNavigator
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING

/**
 * Copies the text to a fresh array; only a one-character string gets an extra xor with 0x29 before
 * the main decode.
 */
private fun toXorChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size == 1) chars[0] = (chars[0].code xor 0x29).toChar()
    return chars
}

/**
 * Each char is xored with key xor a mask that cycles through seven values by position. For
 * example, index 8 gives 8 % 7 = 1, so mask 75, and with key 103 the char is xored with 103 xor 75
 * = 44.
 */
private fun xorDecode(chars: CharArray, key: Int): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 12
            1 -> 75
            2 -> 81
            3 -> 30
            4 -> 59
            5 -> 4
            else -> 41
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    // Interning makes equal decoded strings share one instance.
    return String(chars).intern()
}

// Each source holds length-prefixed segments; the first segment's length is given separately.
private val innerStrings: Array<String> = run {
    // count is shared by both decodeAll calls, so a later source's segments land after an earlier
    // one's in the 16 slots.
    val decoded = arrayOfNulls<String>(16)
    var count = 0

    fun decodeAll(source: String, firstLength: Int, key: Int) {
        var pos = 0
        var length = firstLength
        decoded.fill("")
        // Reads a segment of length chars, then takes the next char's code as the following
        // segment's length. With firstLength 8, chars 0–7 form the first segment, char 8 gives the
        // next length, and that segment starts at 9.
        while (source.isNotEmpty()) {
            decoded[count++] = xorDecode(toXorChars(source.substring(pos, pos + length)), key)
            pos += length
            // Stops once a segment ends exactly at the end of the source.
            if (pos >= source.length) return
            length = source[pos].code
            pos++
        }
    }

    decodeAll("", 8, 103)
    decodeAll("", 20, 104)

    @Suppress("UNCHECKED_CAST")
    decoded as Array<String>
}

@Composable
fun LicenseAgreement(toolAndItem: ToolAndItem) {
    val navigator = LocalNavigator.current
    val applicationManager = LocalApplicationManager.current
    val i18n = LocalI18n.current
    Column {
        // May be null. The body then shows empty HTML, and the primary button only navigates back.
        val licenseAgreement = toolAndItem.item.licenseAgreement
        ViewBody(
            PaddingValues(APP_HORIZONTAL_PADDING, 0.dp),
            Modifier.weight(1f),
        ) {
            SimpleHtmlView(
                licenseAgreement?.fullHtml ?: "",
                Modifier.padding(top = APP_VERTICAL_PADDING),
            )
        }
        ViewFooter(
            Modifier.padding(
                PaddingValues(APP_HORIZONTAL_PADDING, APP_VERTICAL_PADDING, 0.dp, APP_VERTICAL_PADDING)
            )
        ) {
            Column {
                // Remembered across recompositions and starts false, so the primary button begins
                // disabled.
                var agree by remember { mutableStateOf(false) }
                Checkbox(
                    i18n.tr(innerStrings[3]),
                    agree,
                    { agree = it },
                    Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(2.unit))
                Row {
                    Button(
                        i18n.tra(innerStrings[14], innerStrings[0] to toolAndItem.tool.name),
                        onClick = {
                            if (licenseAgreement != null) {
                                // The coroutine runs in the application manager's scope, not this
                                // composable's, so acceptance and proceed still run in that order
                                // after navigator.back() returns.
                                applicationManager.launch {
                                    applicationManager.acceptLicenseAgreement(licenseAgreement)
                                    toolAndItem.proceed()
                                }
                            }
                            navigator.back()
                        },
                        enabled = agree,
                        primary = true,
                    )
                    Spacer(Modifier.size(1.unit))
                    // Dismisses the screen without recording acceptance.
                    Button(
                        i18n.tr(innerStrings[1]),
                        onClick = { navigator.back() },
                    )
                }
            }
        }
    }
}
