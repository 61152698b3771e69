/*
 * Offers tools that the feed proposes and the user lacks, one Signal event per tool type. It
 * records the offered types in a persisted set, so no type is offered twice across runs. A
 * coroutine in the application manager's scope runs propose() when the feed changes and when the
 * first listener appears. It only proposes while someone listens, so no proposal is fired with no
 * handler to receive it and then lost.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.manager.PersistentStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Installs that the feed proposes: each proposal is offered once; an accepted one is installed as installed via link.
class FeedjetManager(private val applicationManager: ApplicationManager) {
    val proposeInstallItem = Signal<RemoteFeedItem>()
    private val proposed = PersistentStateFlow.load(StandardPaths.file("proposals.json")) { emptySet<String>() }

    init {
        applicationManager.launch {
            applicationManager.feed.combine(proposeInstallItem.heard) { _, heard -> heard }.collect { heard -> if (heard) propose() }
        }
    }

    suspend fun propose() {
        val feed = applicationManager.feed.value
        val installed = applicationManager.state.value.let { it.local + it.auto }.map { it.feedItem.applicationType }
        // A type is skipped when it is already proposed or already installed locally or
        // automatically. Among the feed items of that type, the one highest in Version order is
        // offered.
        feed.proposals.filter { it !in proposed.value && it !in installed }.forEach { type ->
            val item = feed.items.filter { it.applicationType == type }.maxByOrNull { com.jetbrains.toolbox.datamodel.Version(it.version) } ?: return@forEach
            // The type is recorded before firing, so a handler that throws still leaves it marked
            // as offered.
            proposed.update { it + type }
            proposeInstallItem.fire(item)
        }
    }

    suspend fun installFeedjet(item: RemoteFeedItem) =
        applicationManager.installApplication(item.applicationType, item.build, installedViaLink = true)
}
