/*
 * Callback that starts an asynchronous login through the enterprise account provider, in a
 * coroutine launched on the account manager.
 */
package views

import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import kotlinx.coroutines.launch

internal class MainLinkAction(
    private val manager: AccountManager,
    private val provider: ToolboxEnterpriseAccountProvider?
): () -> Unit {

    override fun invoke() {
        manager.launch {
            // With a null provider the launched coroutine does nothing.
            provider?.login()
        }
    }
}
