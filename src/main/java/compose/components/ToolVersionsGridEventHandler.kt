/*
 * Singleton callback taking a RemoteFeedItem and an EventGenerator that ignores both.
 */
package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.RemoteFeedItem

/**
 * As a function object, it can be passed directly where a two-argument handler is expected.
 */
internal object ToolVersionsGridEventHandler : (RemoteFeedItem, EventGenerator) -> Unit {
    // Default handler: does nothing.
    override fun invoke(remoteFeedItem: RemoteFeedItem, generator: EventGenerator) {
    }
}
