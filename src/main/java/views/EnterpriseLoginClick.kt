/*
 * Click handler that starts an enterprise account login when it is invoked as a plain no-argument
 * function.
 */
package views

import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import kotlinx.coroutines.launch

class EnterpriseLoginClick(
        private val accountManager: AccountManager,
    private val enterpriseAccountProvider: ToolboxEnterpriseAccountProvider,
): () -> Unit {
    override fun invoke(){
        // Login runs in the account manager's coroutine scope, so invoke returns before it
        // finishes.
        accountManager.launch {
            enterpriseAccountProvider.login()
        }
    }

}
