/*
 * Boolean callback that forwards each value to the collapsible scope's ensureVisible.
 */
package compose.views.settings.components

import compose.components.layout.CollapsibleColumnScope

class ProxyLinkVisibilityHandler(private val scope: CollapsibleColumnScope) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        scope.ensureVisible(value)
    }
}
