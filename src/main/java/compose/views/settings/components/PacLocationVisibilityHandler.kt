/*
 * Passes the manual-proxy flag to the enclosing collapsible column's ensureVisible, so the column
 * follows the toggle.
 */
package compose.views.settings.components

import compose.components.layout.CollapsibleColumnScope

internal class PacLocationVisibilityHandler(private val collapsibleColumnScope: CollapsibleColumnScope) :
    Function1<Boolean, Unit> {
    public override fun invoke(proxyManuallyEnabled: Boolean) {
        collapsibleColumnScope.ensureVisible(proxyManuallyEnabled)
    }
}
