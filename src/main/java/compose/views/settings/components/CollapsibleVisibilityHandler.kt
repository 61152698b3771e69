/*
 * Adapts a Boolean callback so each call forwards the flag to the collapsible scope's
 * ensureVisible.
 */
package compose.views.settings.components

import compose.components.layout.CollapsibleColumnScope

class CollapsibleVisibilityHandler(private val scope: CollapsibleColumnScope) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        scope.ensureVisible(visible)
    }
}
