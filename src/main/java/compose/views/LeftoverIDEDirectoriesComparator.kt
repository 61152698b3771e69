package compose.views

import com.jetbrains.toolbox.datamodel.DirectoryInfo

/**
 * Compares the directories by their last modified date
 */
class LeftoverIDEDirectoriesComparator<T> : Comparator<Map.Entry<T, DirectoryInfo>> {

    override fun compare(o1: Map.Entry<T, DirectoryInfo>, o2: Map.Entry<T, DirectoryInfo>): Int =
        compareValues(o1.value.lastModified, o2.value.lastModified)

}
