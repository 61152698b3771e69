/*
 * Shows two inline links on an account card while sign-in is in progress: the first runs
 * TroubleshootAction with the statistics manager and troubleshoot callback, and the second fetches
 * a manual sign-in address in the account provider's coroutine scope and opens it through the OS
 * integration. Both captions come from a table that is built once when the file loads by
 * XOR-decoding character blocks, and each caption then passes through I18n.tr.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.demo.LocalOsIntegration
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.Link

import jewel.getUnit

import org.xnap.commons.i18n.I18n

// Encoded string table; entries after the first of each block are prefixed by their length as a char
private val stringTable: Array<String?> = run {
    val table = arrayOfNulls<String>(5)
    var count = 0
    // Each triple gives the data, the key and the length of its first entry; count keeps going
    // across blocks, so the second block's entries land after the first block's.
    for ((data, key, firstLength) in listOf(Triple("", 81, 19), Triple("", 124, 6))) {
        var start = 0
        var length = firstLength
        table.fill("")
        while (data.isNotEmpty()) {
            table[count++] = decodeString(key, unmaskShort(data.substring(start, start + length)))
            start += length
            if (start >= data.length) break
            // The char after an entry holds the next entry's length as its code, and start++ skips
            // past it.
            length = data[start].code
            start++
        }
    }
    table
}

/**
 * Only single-char entries get the extra XOR; longer entries come back unchanged.
 */
private fun unmaskShort(data: String): CharArray {
    val chars = data.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x4c).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask depends on index mod 7, so it repeats every seven chars; for example, index 9
        // gives 9 % 7 = 2, so the mask is 30.
        val mask = when (index % 7) {
            0 -> 34
            1 -> 64
            2 -> 30
            3 -> 124
            4 -> 67
            5 -> 84
            else -> 76
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // intern makes equal decoded strings share one instance.
    return String(chars).intern()
}

class AuthenticatingCardContent(
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager,
    private val onTroubleshootRequest: () -> Unit,
    private val jba: JetBrainsAccountProvider
) {

    @Composable
    fun invoke(scope: RowScope) {
        Link(
            text = i18n.tr(stringTable[4]),
            onClick = TroubleshootAction(statisticsManager, onTroubleshootRequest),
            style = MaterialTheme.typography.body2
        )
        // Puts a fixed gap of 2.5 units between the two links.
        Spacer(Modifier.width(getUnit(2.5)))
        Link(
            text = i18n.tr(stringTable[3]),
            onClick = AuthenticatingCardManualAuthAction(jba, LocalOsIntegration.current),
            style = MaterialTheme.typography.body2
        )
    }
}

// Opens the address where the user can sign in by hand
internal class AuthenticatingCardManualAuthAction(private val jba: JetBrainsAccountProvider, private val osIntegration: OSIntegrationManager) : () -> Unit {
    override fun invoke() {
        // The provider is used as the coroutine scope, so the fetch runs in the provider's scope;
        // if the address is null, nothing is opened.
        jba.launch {
            ManualAuthUrlFetcher(jba).fetch()?.let { osIntegration.openUrl(it) }
        }
    }
}
