/*
 * Suspending wrapper that hands the whole leftover-directory list to the disk-usage manager's
 * removal and returns its result.
 */
package compose.views

import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo

suspend fun removeLeftoverDirs(
    diskUsageManager: ApplicationDiskUsage,
    leftoverIDEDirectoryInfos: List<LeftoverIDEDirectoryInfo>
) = diskUsageManager.removeLeftoverIDEDirs(leftoverIDEDirectoryInfos)
