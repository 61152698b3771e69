/*
 * Singleton callback of type (EventGenerator) -> Unit that ignores its argument.
 */
package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator

internal object GridItemEventHandler : (EventGenerator) -> Unit {
    // Default handler: does nothing.
    override fun invoke(generator: EventGenerator) {
    }
}
