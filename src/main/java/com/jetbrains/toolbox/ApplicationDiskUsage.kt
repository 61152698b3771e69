/*
 * Measures disk space and publishes it as a state flow, recomputing it on every change of the
 * application manager's state. compute walks three places: the sibling folders of each current
 * build (older builds), the config and system folders for tool folders no longer listed, and the
 * download cache. Removals run compute under the same monitor as compute itself, so a published
 * figure never covers a half-deleted folder.
 */
package com.jetbrains.toolbox

import com.fasterxml.jackson.module.kotlin.readValue
import com.jetbrains.toolbox.datamodel.DirectoryInfo
import com.jetbrains.toolbox.datamodel.DiskUsage
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.BasicFileAttributes

// What the tools take on disk: the download cache, the older builds kept, and the folders of tools no longer installed.
class ApplicationDiskUsage(private val applicationManager: ApplicationManager) : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.IO) {
    /**
     * Replaced whole by compute, never edited in place.
     */
    private val mutableDiskUsage = MutableStateFlow(DiskUsage())
    val diskUsage: StateFlow<DiskUsage> = mutableDiskUsage.asStateFlow()

    init {
        // A StateFlow hands its current value to a new collector, so the first compute runs at
        // once and later ones follow every model change.
        launch { applicationManager.state.collect { compute() } }
    }

    // Measuring and removing leftovers go one at a time, so that no folder is measured while it is being removed.
    @Synchronized
    fun compute() {
        val model = applicationManager.state.value
        // Types of every tool shown, whether installed or detected; a folder under config or
        // system named after one of them is not a leftover.
        val installed = (model.local + model.auto + model.manual).map { it.feedItem.applicationType }.toSet()
        val oldBuilds = (model.local + model.auto).sumOf { entry ->
            val current = entry.installLocationUri?.let(::File) ?: return@sumOf 0L
            // Every sibling folder of the current build's folder counts as an older build. For
            // example, a channel holding builds 1.0 and 1.1 with 1.1 current adds the size of 1.0.
            current.parentFile.listFiles { file -> file.isDirectory && file != current }.orEmpty().sumOf { size(it) }
        }
        val leftovers = listOf("config", "system").flatMap { kind ->
            StandardPaths.file(kind).listFiles { file -> file.isDirectory && file.name !in installed }.orEmpty().map { folder ->
                val tool = runCatching { json.readValue<Map<String, String>>(File(StandardPaths.file("config/${folder.name}"), "tool.json")) }.getOrNull().orEmpty()
                val name = tool["name"] ?: folder.name
                val version = tool["version"] ?: ""
                // With no version the label is just the name, because trim drops the trailing
                // space.
                LeftoverIDEDirectoryInfo(LeftoverIDEDirectoryInfo.Companion.Application(name, "$name $version".trim(), folder.name, version), folder, info(folder))
            }
        }
        mutableDiskUsage.value = DiskUsage(leftovers, oldBuilds, size(applicationManager.downloadCache))
    }

    suspend fun removeLeftoverIDEDirs(directories: List<LeftoverIDEDirectoryInfo>) {
        synchronized(this) {
            directories.forEach { it.directory.deleteRecursively() }
            compute()
        }
    }

    fun clearDownloadCache() {
        applicationManager.downloadCache.deleteRecursively()
        compute()
    }

    /**
     * Sums file lengths only; directories add nothing.
     */
    private fun size(folder: File): Long = folder.walk().filter { it.isFile }.sumOf { it.length() }

    private fun info(folder: File): DirectoryInfo {
        // The walk includes the folder itself, so the list is never empty for maxOf, and the
        // newest modification or access anywhere inside becomes the folder's.
        val attributes = folder.walk().map { Files.readAttributes(it.toPath(), BasicFileAttributes::class.java) }.toList()
        return DirectoryInfo(
            attributes.filter { it.isRegularFile }.sumOf { it.size() },
            attributes.maxOf { it.lastModifiedTime().toInstant() },
            attributes.maxOf { it.lastAccessTime().toInstant() },
        )
    }
}
