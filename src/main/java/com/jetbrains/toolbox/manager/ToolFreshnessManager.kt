/*
 * Combines a feed item's release day with a stored freshness for each application type. Only items
 * inside the fresh period have a freshness at all, and it only moves forward in enum order. The
 * periods map is persisted, so every upgrade is written through to freshness.json.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.Freshness
import kotlinx.coroutines.flow.update
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

data class FreshnessPeriod(val freshness: Freshness = Freshness.Unseen)

// The "new" badge of tools released lately: Unseen, then Revealed once shown, then Explored once opened.
class ToolFreshnessManager(private val freshPeriod: Duration = Duration.ofDays(30)) {
    val periods = PersistentStateFlow.load(StandardPaths.file("freshness.json")) { emptyMap<String, FreshnessPeriod>() }

    fun isFresh(item: ApplicationManagerModelRemoteFeedItem): Boolean {
        // The first ten characters are read as a date at midnight UTC, and an unparseable release
        // date counts as not fresh. With the default thirty-day period, an item released 29 days
        // ago is fresh and one released 31 days ago is not.
        val released = runCatching { LocalDate.parse(item.released.take(10)).atStartOfDay().toInstant(ZoneOffset.UTC) }.getOrNull()
            ?: return false
        return Duration.between(released, Instant.now()) < freshPeriod
    }

    fun getFreshnessPeriodFor(item: ApplicationManagerModelRemoteFeedItem): FreshnessPeriod? =
        if (isFresh(item)) periods.value[item.applicationType] ?: FreshnessPeriod() else null

    fun canUpgradeFreshness(item: ApplicationManagerModelRemoteFeedItem, freshness: Freshness): Boolean =
        getFreshnessPeriodFor(item)?.let { it.freshness < freshness } ?: false

    fun upgradeFreshness(item: ApplicationManagerModelRemoteFeedItem, freshness: Freshness) {
        // Adds or replaces only this type's entry, and the change persists through compareAndSet.
        if (canUpgradeFreshness(item, freshness)) periods.update { it + (item.applicationType to FreshnessPeriod(freshness)) }
    }
}
