/*
 * No-argument callback that tells the given navigator to open the end-user agreement screen.
 */
package compose.views

import compose.navigation.Navigator
import navigation.Screen

internal class NavigateToEulaAction(
    private val navigator: Navigator,
) : Function0<Unit> {
    override fun invoke() {
        navigator.navigate(Screen.EndUserAgreement)
    }
}
