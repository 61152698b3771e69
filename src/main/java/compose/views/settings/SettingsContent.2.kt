package compose.views.settings

import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.HomepageLink
import compose.components.ToolLink

import org.xnap.commons.i18n.I18n

import unnamed.REPORT_ISSUE_URL

/**
 * Homepage link followed by the tool links.
 */
internal class ToolLinksContent(
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager,
    private val openWebsiteEvent: Counters.UI,
    private val openWebsiteData: EventData,
) {

    private companion object {
        val TEXT_MASK = intArrayOf(83, 122, 112, 7, 119, 78, 103)

        val texts: Array<String> = buildList {
            unpack("", 4, 39, TEXT_MASK, this)
            unpack("", 21, 7, TEXT_MASK, this)
        }.ifEmpty { List(17) { "" } }.toTypedArray()

        val firstToolLinkTarget = decode(70, "", intArrayOf(12, 57, 123, 23, 77, 106, 6))
        val secondToolLinkTarget = decode(48, "", intArrayOf(15, 60, 95, 62, 126, 58, 121))
        val thirdToolLinkTarget = decode(64, "", intArrayOf(89, 99, 83, 11, 113, 53, 75))
        val fourthToolLinkTarget = decode(94, "", intArrayOf(85, 76, 123, 126, 93, 56, 79))

        /**
         * Splits [blob] into chunks: the first one is [firstLength] chars long, every following
         * chunk is preceded by a char holding its length. Each chunk is decoded and added to [into].
         */
        fun unpack(blob: String, firstLength: Int, key: Int, mask: IntArray, into: MutableList<String>) {
            var start = 0
            var length = firstLength
            while (blob.isNotEmpty()) {
                into += decode(key, blob.substring(start, start + length), mask)
                start += length
                if (start >= blob.length) return
                length = blob[start].code
                start++
            }
        }

        /** XORs every char with [key] and the mask entry for its position. */
        fun decode(key: Int, text: String, mask: IntArray): String {
            val chars = text.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor mask[6]).toChar()
            }
            for (index in chars.indices) {
                chars[index] = (chars[index].code xor (key xor mask[index % 7])).toChar()
            }
            return String(chars).intern()
        }
    }

    @Composable
    operator fun invoke() {
        HomepageLink(texts[8], texts[4]) {
            statisticsManager.event(openWebsiteEvent, openWebsiteData)
        }
        ToolLink(
            ApplicationManagerModelAdditionalLink(
                texts[5],
                i18n.tr(texts[1]),
                texts[9],
            ),
        ) {
            statisticsManager.event(openWebsiteEvent, openWebsiteData + EventData.Link(firstToolLinkTarget))
        }
        ToolLink(
            ApplicationManagerModelAdditionalLink(
                texts[3],
                i18n.tr(texts[10]),
                texts[7],
            ),
        ) {
            statisticsManager.event(openWebsiteEvent, openWebsiteData + EventData.Link(secondToolLinkTarget))
        }
        ToolLink(
            ApplicationManagerModelAdditionalLink(
                texts[0],
                i18n.tr(texts[15]),
                texts[14],
            ),
        ) {
            statisticsManager.event(openWebsiteEvent, openWebsiteData + EventData.Link(thirdToolLinkTarget))
        }
        ToolLink(
            ApplicationManagerModelAdditionalLink(
                texts[16],
                i18n.tr(texts[6]),
                REPORT_ISSUE_URL,
            ),
        ) {
            statisticsManager.event(openWebsiteEvent, openWebsiteData + EventData.Link(fourthToolLinkTarget))
        }
    }
}
