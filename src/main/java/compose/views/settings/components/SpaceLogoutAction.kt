/*
 * Forwards each invocation to the supplied logout callback, with no checks and no state of its
 * own.
 */
package compose.views.settings.components

class SpaceLogoutAction(private val onLogoutRequest: () -> Unit) : () -> Unit {

    override fun invoke() {
        onLogoutRequest()
    }
}
