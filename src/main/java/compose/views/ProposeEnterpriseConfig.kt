/*
 * Renders the screen that asks the user to accept or decline a suggested enterprise machine
 * config. Its text comes from three string tables that decodeBlob builds once, when the file
 * loads. ProposeEnterpriseConfig reads the navigator, config manager and i18n from composition
 * locals. It then lays out the company logo and name, a lock icon whose popup lists each trusted
 * HTTPS certificate, and the server link. Accepting starts acceptConfigFromLink in the manager's
 * coroutine scope and goes back at once, while declining only goes back.
 */
package compose.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight

import com.jetbrains.toolbox.demo.LocalEnterpriseConfigManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import com.jetbrains.toolbox.util.fingerprint
import com.jetbrains.toolbox.util.sha256

import components.layout.defaultViewContentPaddings

import compose.components.Link
import compose.components.form.ContextHelp

import jewel.Button
import jewel.Icon
import jewel.ImageFromDataUrl
import jewel.Label
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.Lock

import kotlinx.coroutines.launch

import navigation.LocalNavigator

// Encrypted string tables, decoded when the file class loads.
private val STRINGS: Array<String> = mutableListOf<String>().apply {
    // Both blobs share this seven-entry mask, and decodeBlob picks mask[j % 7] for each character
    // position.
    val mask = intArrayOf(15, 121, 18, 82, 26, 102, 15)
    // If neither call adds anything, the fallback of 16 empty strings keeps STRINGS[15], the
    // highest index the screen reads, in range.
    decodeBlob("", 13, 61, mask, 0xf, this)
    decodeBlob("", 56, 30, mask, 0xf, this)
}.toTypedArray().let { if (it.isEmpty()) Array(16) { "" } else it }

/**
 * This table follows the same scheme with its own mask and single-char XOR, and its 11-entry
 * fallback covers CERT_STRINGS[10], the highest index read.
 */
private val CERT_STRINGS: Array<String> = mutableListOf<String>().apply {
    val mask = intArrayOf(35, 14, 57, 74, 47, 5, 95)
    decodeBlob("", 15, 74, mask, 0x5f, this)
    decodeBlob("", 44, 45, mask, 0x5f, this)
}.toTypedArray().let { if (it.isEmpty()) Array(11) { "" } else it }

/**
 * This table comes from a single blob, and only index 0 is read, so its fallback holds one entry.
 */
private val LOCK_STRINGS: Array<String> = mutableListOf<String>().apply {
    decodeBlob("", 16, 106, intArrayOf(71, 36, 123, 112, 96, 8, 110), 0x6e, this)
}.toTypedArray().let { if (it.isEmpty()) Array(1) { "" } else it }

/**
 * Splits a blob into length-prefixed segments (the first length is given) and
 * XOR-decodes each segment into a string.
 */
private fun decodeBlob(
    data: String,
    firstLength: Int,
    key: Int,
    mask: IntArray,
    shortXor: Int,
    into: MutableList<String>,
) {
    // As an example of the segment layout, with firstLength 5, chars 0 to 4 form the first string
    // and the code of char 5 gives the next length. If that length is 3, chars 6 to 8 form the
    // second string, and so on until index reaches the end.
    var length = firstLength
    var index = 0
    // Empty data never enters the loop, so nothing is added; otherwise the loop exits only through
    // the break below.
    while (data.isNotEmpty()) {
        val chars = data.substring(index, index + length).toCharArray()
        // A one-char segment gets the extra shortXor before the common per-position XOR.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor shortXor).toChar()
        }
        for (j in chars.indices) {
            // Each char is XORed with key XOR mask[j % 7], so position 8 uses mask[1], and the
            // mask restarts for each segment because j counts from 0.
            chars[j] = (chars[j].code xor (key xor mask[j % 7])).toChar()
        }
        // Interning makes equal decoded strings share one instance.
        into.add(String(chars).intern())
        index += length
        if (index >= data.length) break
        // The char after a segment holds the next segment's length and is then skipped.
        length = data[index].code
        index++
    }
}

/**
 * Shows a suggested enterprise machine config: the company logo and name, the HTTPS trust store
 * certificates and the server link, and lets the user accept or decline it.
 */
@Composable
fun ProposeEnterpriseConfig(suggestion: ToolboxEnterpriseMachineConfigSuggestion) {
    // Show a header, show the logo, summarize the tls certs and require accept.
    val navigator = LocalNavigator.current
    // The manager also serves as the coroutine scope for the accept action.
    val enterpriseConfigManager = LocalEnterpriseConfigManager.current
    val i18n = LocalI18n.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(defaultViewContentPaddings),
        verticalArrangement = Arrangement.spacedBy(1.unit, alignment = Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(i18n.tr(STRINGS[13]), style = MaterialTheme.typography.h1)

        ImageFromDataUrl(
            dataUrl = suggestion.config.companyLogoUrl,
            contentDescription = "",
            modifier = Modifier.size(16.unit),
        )

        Label(STRINGS[11])
        Text(suggestion.config.companyName, fontWeight = FontWeight.Bold,)

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom,
        ){
            // The lock icon and certificate popup appear only when the trust store has at least
            // one entry.
            if (suggestion.config.httpsTrustStore.any()) {
                // The remembered expanded flag survives recomposition; clicking the icon toggles
                // it and dismissing the popup clears it.
                var contextHelpExpanded = remember { mutableStateOf(false)  }
                val icon: @Composable () -> Unit = {
                    Icon(
                        Icon.Lock,
                        i18n.tr(LOCK_STRINGS[0]),
                        2.unit,
                        imageModifier = Modifier
                            .pointerHoverIcon(PointerIcon.Hand)
                            .clickable { contextHelpExpanded.value = !contextHelpExpanded.value },
                    )
                }
                ContextHelp(contextHelpExpanded.value, { contextHelpExpanded.value = false }, {
                    for (cert in suggestion.config.httpsTrustStore) {
                        Text(i18n.tr(CERT_STRINGS[2]), style = MaterialTheme.typography.h5)
                        Label(i18n.tr(CERT_STRINGS[10], cert.subjectDN.name))
                        Label(i18n.tr(CERT_STRINGS[5], cert.issuerDN.name))
                        Label(i18n.tr(CERT_STRINGS[0],
                            cert.notBefore.toInstant().toString()
                        ))
                        Label(i18n.tr(CERT_STRINGS[9], cert.notAfter.toInstant().toString()))
                        // The fingerprint is the SHA-256 of the certificate's encoded bytes,
                        // formatted by fingerprint().
                        Label(i18n.tr(CERT_STRINGS[3], cert.encoded.sha256().fingerprint()))
                    }
                }, anchor = icon)
            }

            // The server URL serves as both the shown text and the target, and it opens
            // externally.
            Link(
                text = suggestion.config.tbeServerUrl,
                url = suggestion.config.tbeServerUrl,
                external = true,
            )
        }
        Label(STRINGS[2], Modifier.padding(vertical = 2.unit))

        // Accept runs acceptConfigFromLink asynchronously and navigates back without waiting for
        // it to finish.
        Button(i18n.tr(STRINGS[15]), onClick = {
            enterpriseConfigManager.launch {
                enterpriseConfigManager.acceptConfigFromLink(suggestion)
            }
            navigator.back()
        }, primary = true)
        // Decline just leaves the screen, and nothing is passed to the manager.
        Button(i18n.tr(STRINGS[4]), onClick = {
            navigator.back()
        })
    }
}
