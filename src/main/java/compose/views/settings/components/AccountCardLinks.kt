/*
 * Builds the account card's link column from the shared account list. It shows one link per
 * account other than the active one, and each of those links switches to its account through
 * AccountCardSwitchClick. A final external link starts a coroutine on the account provider that
 * records a mouse login event and then calls login. Labels come from a companion table that is
 * decoded once and then translated through I18n.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.Link

import jewel.getUnit

import kotlinx.coroutines.launch

import org.xnap.commons.i18n.I18n

class AccountCardLinks(
    private val accounts: State<List<JetBrainsAccount>>,
    private val i18n: I18n,
    private val activeAccount: JetBrainsAccount,
    private val statisticsManager: StatisticsManager,
    private val jba: JetBrainsAccountProvider
) {
    @Composable
    operator fun invoke() {
        // Reading accounts.value here subscribes this composable to the State, so the links redraw
        // when the list changes. Matching by id drops the active account even when it is a
        // different instance.
        val links = accounts.value.filter { it.id != activeAccount.id }

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // One link per other signed-in account
            links.forEach {
                // The label passes the account email paired with a placeholder key, so each link
                // shows its own address.
                Link(
                    tra(
                        i18n,
                        strings[7],
                        strings[4] to it.userInfo.email,
                    ),
                    modifier = Modifier.padding(bottom = getUnit(1)),
                    onClick = AccountCardSwitchClick(
                        statisticsManager,
                        jba,
                        it,
                    )::invoke,
                    style = MaterialTheme.typography.body2
                )
            }

            // Logs in with another account
            Link(
                i18n.tr(strings[5]),
                onClick = {
                    jba.launch {
                        // The event is recorded before login(), so the click is counted even if
                        // login throws.
                        statisticsManager.event(Counters.UI.JetBrainsAccount, EventAction.Login + EventGenerator.Mouse)
                        jba.login()
                    }
                }, external = true,
                style = MaterialTheme.typography.body2
            )
        }
    }

    private companion object {
        // Encoded resource keys: each chunk is prefixed by its length, each segment has its own key
        private val strings: Array<String> = Array(9) { "" }.also { result ->
            var count = 0
            // Each triple holds the encoded data, the first chunk's length and the XOR key. The
            // count is shared across triples, so the second source fills slots after the first.
            for ((data, firstLength, key) in listOf(Triple("", 0x1b, 114), Triple("", 0x15, 101))) {
                var length = firstLength
                var index = 0
                while (data.isNotEmpty()) {
                    result[count++] = decode(key, unmask(data.substring(index, index + length)))
                    index += length
                    if (index >= data.length) break
                    // After the first chunk, the char at index gives the next chunk's length and
                    // is skipped. For example, 27 chars are decoded, then the char at 27 sets the
                    // length of the chunk starting at 28.
                    length = data[index].code
                    index++
                }
            }
        }

        private fun unmask(value: String): CharArray {
            val chars = value.toCharArray()
            // Only single-char chunks get this extra XOR with 0x2e.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x2e).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The salt repeats every 7 chars. For example, with key 114 at i=0 the mask is 114
                // xor 73 = 59.
                val salt = when (i % 7) {
                    0 -> 73
                    1 -> 17
                    2 -> 19
                    3 -> 35
                    4 -> 23
                    5 -> 42
                    else -> 46
                }
                chars[i] = (chars[i].code xor (key xor salt)).toChar()
            }
            // Interning lets equal decoded keys share one String instance.
            return String(chars).intern()
        }
    }
}
