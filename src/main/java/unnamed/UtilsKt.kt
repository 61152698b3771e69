/*
 * Provides UI helpers: a string table deciphered once at load, a formatter that turns a timestamp
 * into a localized relative-age phrase, composables that tie signal subscriptions and window
 * shortcuts to the composition's lifetime, account-provider lookups, and a soft-hyphen wrapper.
 * Entries in the table are read by fixed index, so their order matters to the formatter and the
 * Space lookup.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.remember

import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.accounts.SpaceAccountProvider
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n

import compose.Shortcut

// String table, stored enciphered as length-prefixed chunks in two blocks
private val strings: Array<String> = decodeStrings()

/**
 * Each chunk's length is the character just before it. When the first block runs out, the second
 * block starts with its own key and a fixed first length of 12. Unfilled slots keep the empty
 * string set by fill.
 */
@Suppress("UNCHECKED_CAST")
private fun decodeStrings(): Array<String> {
    val result = arrayOfNulls<String>(35)
    var count = 0
    var data = ""
    var length = data.length
    var chunk = '2'.code
    var key = 95
    var secondBlock = false
    var pos = 0
    result.fill("")
    while (data.isNotEmpty()) {
        result[count++] = decipher(key, toCipherChars(data.substring(pos, pos + chunk)))
        pos += chunk
        // For example, after a 3-character chunk at position 0, the length of the next chunk is
        // read from position 3 and the next chunk starts at position 4.
        if (pos < length) {
            chunk = data[pos].code
            pos++
        } else if (!secondBlock) {
            data = ""
            length = data.length
            chunk = '\u000c'.code
            pos = 0
            key = 34
            secondBlock = true
        } else {
            break
        }
    }
    return result as Array<String>
}

/**
 * Only one-character chunks get this extra XOR with 0x5c before decipher runs. Longer chunks pass
 * through unchanged.
 */
private fun toCipherChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x5c).toChar()
    }
    return chars
}

/**
 * Each character is XORed with the key combined with a mask that repeats every 7 positions, so
 * index 8 uses the mask for index 1, which is 53. Interning makes equal results share one
 * instance.
 */
private fun decipher(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 34
            1 -> 53
            2 -> 21
            3 -> 82
            4 -> 2
            5 -> 86
            else -> 92
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

/**
 * The age is truncated to whole seconds, and each unit is whole-number division. For example, 7200
 * seconds falls in the hour branch and gives 2. Months count as 30 days and years as 365 days. A
 * future timestamp gives a negative age, which lands in the first branch.
 */
@Composable
fun humanizedRelativeTime(timestamp: Long): String {
    val i18n = LocalI18n.current
    val now = System.currentTimeMillis()
    val duration = (now - timestamp) / 1000 // in seconds

    return when {
        duration < 60 -> i18n.tr(strings[8])
        duration < 3600 -> i18n.trn(strings[33], strings[7], duration / 60, duration / 60)
        duration < 86400 -> i18n.trn(strings[11], strings[17], duration / 3600, duration / 3600)
        duration < 604800 -> i18n.trn(strings[6], strings[4], duration / 86400, duration / 86400)
        duration < 2592000 -> i18n.trn(strings[13], strings[1], duration / 604800, duration / 604800)
        duration < 31536000 -> i18n.trn(strings[29], strings[10], duration / 2592000, duration / 2592000)
        else -> i18n.trn(strings[30], strings[5], duration / 31536000, duration / 31536000)
    }
}

@Composable
fun <T : Any> DisposableSignalSubscription(block: DisposableEffectScope.() -> Subscription<T>) {
    DisposableEffect(
        Unit,
        remember(block) {
            val effect: DisposableEffectScope.() -> DisposableEffectResult = {
                val sub = block()
                onDispose {
                    sub.cancel()
                }
            }
            effect
        }
    )
}

@Composable
fun DisposableShortcutSubscription(input: Any, block: ShortcutSubscriptionScope.() -> Unit) {
    val window = LocalApplicationWindow.current
    DisposableEffect(input) {
        val list = mutableListOf<Shortcut>()
        block(ShortcutSubscriptionScope(list, window))
        onDispose {
            for (shortcut in list) {
                window.removeShortcut(shortcut)
            }
        }
    }
}

/**
 * single() throws unless exactly one JetBrains provider is registered.
 */
inline val AccountManager.jba: JetBrainsAccountProvider get() = providers.value.filterIsInstance<JetBrainsAccountProvider>().single()

// enterprise account is optional
inline val AccountManager.enterprise: ToolboxEnterpriseAccountProvider? get() = providers.value.filterIsInstance<ToolboxEnterpriseAccountProvider>().firstOrNull()

/**
 * Repeated calls with the same domainUrl reuse the registered provider instead of registering
 * another.
 */
fun AccountManager.space(domainUrl: String): SpaceAccountProvider {
    val providers = providers.value.filterIsInstance<SpaceAccountProvider>().firstOrNull { it.id == strings[9] + domainUrl }
    if (providers != null) return providers

    return registerSpaceProvider(strings[9] + domainUrl)
}

// inserts a soft hyphen after every character so the text may wrap anywhere
fun String.breakable(): String {
    // For example, "ab" becomes "a", soft hyphen, "b", soft hyphen, so a hyphen also follows the
    // last character. An empty string stays empty.
    val sb = StringBuilder()
    for (char in this) {
        sb.append(char).append('\u00AD')
    }
    return sb.toString()
}
