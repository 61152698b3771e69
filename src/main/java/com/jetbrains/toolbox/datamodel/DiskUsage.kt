/*
 * Carries disk-use figures: byte totals for old builds and the download cache, both zero by
 * default, and one record per leftover tool folder, whose directoryInfo may be null.
 */
package com.jetbrains.toolbox.datamodel

import java.io.File
import java.time.Instant

data class DirectoryInfo(val size: Long, val lastModified: Instant, val lastAccessed: Instant)

// A config or system folder of a tool that is no longer installed.
data class LeftoverIDEDirectoryInfo(val application: Application, val directory: File, val directoryInfo: DirectoryInfo?) {
    companion object {
        data class Application(val displayName: String, val fullName: String, val applicationType: String, val version: String)
    }
}

data class DiskUsage(
    val leftoverIDEDirectoryInfo: List<LeftoverIDEDirectoryInfo> = emptyList(),
    val oldBuildsBytes: Long = 0,
    val downloadCacheBytes: Long = 0,
)
