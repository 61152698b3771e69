/*
 * Lets a shell-scripts toggle decide whether its collapsible section is shown, by passing the
 * toggle's value to that section as the visibility flag.
 */
package compose.views.settings.components

import compose.components.layout.CollapsibleColumnScope
import kotlin.jvm.functions.Function1

/**
 * Forwards the flag to the enclosing collapsible section's ensureVisible.
 */
internal class ShellScriptsVisibilityHandler(
    private val collapsibleScope: CollapsibleColumnScope,
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        with(collapsibleScope) { ensureVisible(enabled) }
    }
}
