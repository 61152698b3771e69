/*
 * Handles a click that switches to another account. It records a mouse switch event at once, then
 * launches the switch on the account provider's coroutine scope.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

import kotlinx.coroutines.launch

class AccountCardSwitchClick(
  private val statisticsManager: StatisticsManager,
  private val jba: JetBrainsAccountProvider,
  private val otherAccount: JetBrainsAccount
)
{
  operator fun invoke()
  {
    statisticsManager.event(Counters.UI.JetBrainsAccount, EventAction.Switch + EventGenerator.Mouse)
    // Returns before the switch finishes, because it only launches the coroutine.
    jba.launch { jba.switchAccount(otherAccount) }
  }
}
