/*
 * Renders a settings card for the signed-in JetBrains account inside an animated-visibility scope,
 * and draws nothing when no account is active. The account's e-mail and display name fill the
 * card's title, description and avatar. The logout button and the link row get the same i18n,
 * account provider and statistics manager, so their actions and analytics act on this same
 * account.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.layout.Card
import org.xnap.commons.i18n.I18n
import unnamed.APP_HORIZONTAL_PADDING

internal class ActiveAccountCardContent(
    private val activeAccount: JetBrainsAccount?,
    private val i18n: I18n,
    private val jba: JetBrainsAccountProvider,
    private val statisticsManager: StatisticsManager,
    private val accounts: State<List<JetBrainsAccount>>,
) {

    /**
     * As an extension on AnimatedVisibilityScope, this can only be called where such a scope is
     * the receiver, for example inside an AnimatedVisibility content block.
     */
    @Composable
    fun AnimatedVisibilityScope.invoke() {
        if (activeAccount != null) {
            val primaryText = activeAccount.userInfo.email
            // Falls back to the e-mail when the account has no full name
            val secondaryText = if (activeAccount.userInfo.fullName.isEmpty()) primaryText else activeAccount.userInfo.fullName
            Card(
                name = secondaryText,
                description = primaryText,
                modifier = Modifier.padding(horizontal = APP_HORIZONTAL_PADDING),
                icon = {
                    AccountCardAvatarContent(
                        fullName = secondaryText,
                        email = primaryText
                    )()
                },
                action = {
                    AccountCardLogoutButton(i18n = i18n,
                        jba = jba,
                        statisticsManager = statisticsManager,
                        activeAccount = activeAccount)()
                },
                links = {
                    AccountCardLinks(accounts = accounts,
                        i18n = i18n,
                        activeAccount = activeAccount,
                        statisticsManager = statisticsManager,
                        jba = jba)()
                }
            )
        }
    }
}
