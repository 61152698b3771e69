/*
 * Handles a main-page tab being selected: stores it as the selected tab, records a tab statistic
 * and, for the Projects tab only, refreshes both project managers. The private companion holds the
 * string table that supplies the statistic's key.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.States

import kotlinx.coroutines.flow.update

class TabSelectedRefresh(
    private val toolboxWindow: ToolboxWindow,
    private val tab: Tab,
) {
    suspend operator fun invoke() {
        // update applies the copy atomically to the storage state, retrying if another writer
        // changes it in between, so the other stored fields are kept.
        toolboxWindow.storageManager.storage.update { storage -> storage.copy(selectedMainPageTab = tab) }
        toolboxWindow.statisticsManager.event(States.UI.Tabs, EventData(strings[1] to tab.name))
        if (tab == Tab.Projects) {
            toolboxWindow.projectsManager.refresh()
            toolboxWindow.spaceProjectsManager.refresh()
        }
    }

    private companion object {
        // Encoded string table, decoded when the class is first used
        private val strings: Array<String> = decodeTable("", 30)

        @Suppress("UNCHECKED_CAST")
        private fun decodeTable(packed: String, key: Int): Array<String> {
            val table = arrayOfNulls<String>(2)
            var count = 0
            var chunkLength = '/'.code
            var index = -1
            table.fill("")
            while (packed.isNotEmpty()) {
                index++
                table[count++] = decode(key, unmask(packed.substring(index, index + chunkLength)))
                index += chunkLength
                if (index >= packed.length) break
                chunkLength = packed[index].code
            }
            return table as Array<String>
        }

        private fun unmask(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size == 1) chars[0] = (chars[0].code xor 0x4a).toChar()
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 74
                    1 -> 28
                    2 -> 5
                    3 -> 30
                    4 -> 57
                    5 -> 47
                    else -> 74
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
