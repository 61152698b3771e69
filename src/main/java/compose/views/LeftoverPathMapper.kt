/*
 * Maps a leftover directory entry to its directory's absolute path; it serves as the transform
 * when the paths are joined for logging.
 */
package compose.views

import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo

object LeftoverPathMapper : (LeftoverIDEDirectoryInfo) -> CharSequence {
    override fun invoke(info: LeftoverIDEDirectoryInfo): CharSequence {
        return info.directory.absolutePath
    }
}
