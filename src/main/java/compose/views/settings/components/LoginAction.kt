/*
 * Callback that starts a login on whatever accountManager.space returns for the URL held at click
 * time. It launches on GlobalScope, so invoke returns at once and no UI scope cancels it.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.accounts.AccountManager
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.space

internal class LoginAction(private val accountManager: AccountManager, private val url: MutableState<String>): () -> Unit {
  override fun invoke() {
    @OptIn(DelicateCoroutinesApi::class)
    GlobalScope.launch {
      accountManager.space(url.value).login()
    }
  }
}
