/*
 * Signs out of an enterprise account when invoked as a callback. In the config manager's coroutine
 * scope, it unregisters the enterprise provider, logs out the primary account and then leaves the
 * organization. Errors are logged and never rethrown.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseAccount

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.tinylog.kotlin.Logger

// Encoded string table; entries after the first are prefixed by their length as a char
private val stringTable: Array<String?> = run {
    // Uses the same length-prefixed XOR scheme as the other tables, with one block, key 72 and a
    // first entry of 25 chars.
    val table = arrayOfNulls<String>(2)
    var count = 0
    val data = ""
    var start = 0
    var length = 25
    table.fill("")
    while (data.isNotEmpty()) {
        table[count++] = decodeString(72, unmaskShort(data.substring(start, start + length)))
        start += length
        if (start >= data.length) break
        length = data[start].code
        start++
    }
    table
}

private fun unmaskShort(data: String): CharArray {
    val chars = data.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x4d).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 35
            1 -> 104
            2 -> 91
            3 -> 59
            4 -> 91
            5 -> 55
            else -> 77
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

class EnterpriseLogoutAction(
    private val enterpriseConfigManager: EnterpriseConfigManager,
    private val accountManager: AccountManager,
    private val enterpriseAccountProvider: ToolboxEnterpriseAccountProvider,
    private val primary: ToolboxEnterpriseAccount
) : () -> Unit {

    override fun invoke() {
        enterpriseConfigManager.launch {
            try {
                // The provider is unregistered from the account manager before logout, so the
                // manager has already dropped it while the account is being logged out.
                accountManager.unregisterProvider(enterpriseAccountProvider)
                enterpriseAccountProvider.logout(primary)
            } catch (t: Throwable) {
                Logger.error(t, stringTable[0]!!)
                // A failure here ends the coroutine, so leaveOrganization is skipped.
                return@launch
            }
            // Uses its own try, so a failure while leaving is logged separately from the logout
            // stage.
            try {
                enterpriseConfigManager.leaveOrganization()
            } catch (t: Throwable) {
                Logger.error(t, stringTable[0]!!)
            }
        }
    }
}
