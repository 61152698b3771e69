/*
 * Tracks and applies the program's own update. Each feed emission runs check(), which compares the
 * feed's newest self entry with the running Build.version and publishes the result in status.
 * update() then downloads that item, unpacks its zip into update/<version> under the data folder
 * and fires updateInstalled. updateRunning frames each run, and a successful run replaces the
 * whole status with the new version's details.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.Version
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.io.File
import java.util.zip.ZipInputStream

// The program's own update: the feed's newest version of the program, downloaded and unpacked beside the data.
class UpdateManager(private val applicationManager: ApplicationManager) {
    private val mutableStatus = MutableStateFlow(UpdateInfo())
    val status: StateFlow<UpdateInfo> = mutableStatus.asStateFlow()

    // Fired once a new version is in place.
    val updateInstalled = Signal<Unit>()

    init {
        // A StateFlow emits its current value first, so the first check runs as soon as this
        // coroutine starts.
        applicationManager.launch { applicationManager.feed.collect { check() } }
    }

    fun check() {
        val self = applicationManager.feed.value.self
        val newest = self.maxByOrNull { Version(it.version) }
        // Without an update, the feed item is the running version's own, whose what's new the header offers
        val running = self.firstOrNull { it.version == Build.version }
        mutableStatus.update {
            // Only a strictly newer version counts. An equal or older newest leaves available
            // false, drops what's new and points currentFeedItem at the running version's entry,
            // which is null when the feed lacks it.
            val available = newest != null && Version(newest.version) > Version(Build.version)
            it.copy(updateAvailable = available, currentFeedItem = if (available) newest else running, whats_new = newest?.whatsNew.takeIf { available })
        }
    }

    suspend fun update(restart: Boolean) {
        // Returns at once unless the last check found an update.
        val item = status.value.currentFeedItem?.takeIf { status.value.updateAvailable } ?: return
        mutableStatus.update { it.copy(updateRunning = true) }
        try {
            // Cleared first, so files left by an earlier attempt at the same version do not mix
            // with the new ones.
            val target = StandardPaths.file("update/${item.version}").apply { deleteRecursively(); mkdirs() }
            ZipInputStream(applicationManager.download(item).inputStream().buffered()).use { zip ->
                generateSequence { zip.nextEntry }.filter { !it.isDirectory }.forEach { entry ->
                    File(target, entry.name).apply { parentFile.mkdirs() }.outputStream().use { zip.copyTo(it) }
                }
            }
            // Rebuilds the record from defaults, so updateAvailable is false and currentFeedItem
            // is null until the next check.
            mutableStatus.update { UpdateInfo(version = item.version, nameAndVersion = "${item.name} ${item.version}", whats_new = item.whatsNew) }
            updateInstalled.fire(Unit)
        } finally {
            mutableStatus.update { it.copy(updateRunning = false) }
        }
    }
}
