/*
 * Defines the closed set of navigation destinations, each giving an id string, a title that is
 * read inside composition, and whether back navigation is allowed. Most destinations take their
 * fixed text from a private array that unpackStrings builds once. unpackStrings splits packed
 * segment data into chunks and passes each chunk through decodeChunk with a key for its class and
 * a seed for its segment. Parameterised screens build their id by appending constructor data to a
 * fixed prefix, so two instances with the same arguments produce equal ids. Titles are composable
 * getters, which lets them read CompositionLocals such as LocalI18n and LocalApplicationManager.
 */
package navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import com.jetbrains.toolbox.ToolAndItem
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import com.jetbrains.toolbox.i18n.tra
import compose.views.settings.Fields

/**
 * Root class that defines the possible screens.
 */
sealed class Screen(val canGoBack: Boolean = true) {

    /**
     * Every subclass supplies this value. Parameterised screens compute it from their constructor
     * values on each read instead of storing it.
     */
    abstract val id: String

    abstract val title: String
        /**
         * Because this getter is composable, it can only be read from composable code, and that is
         * what allows implementations to read CompositionLocal values or collect state.
         */
        @Composable get

    /**
     * The stringSlots field is shared by all screens and is exposed as a static for Java callers.
     * The init block allocates a two-slot array of nulls only when nothing has been assigned yet,
     * and guardMarker returns whatever the field currently holds.
     */
    companion object {
        @JvmStatic
        var stringSlots: Array<String?>? = null

        fun guardMarker(): Array<String?>? = stringSlots

        init {
            if (stringSlots == null) {
                stringSlots = arrayOfNulls(2)
            }
        }
    }

    /**
     * This is a single instance, and its two strings are unpacked once when the object is first
     * initialised. Index 0 serves as the id and index 1 as the title.
     */
    object Main : Screen() {
        private val strings = unpackStrings(2, intArrayOf(36, 72, 64, 24, 106, 73, 47), StringSegment("", 4, 122))

        override val id: String
            get() = strings[0]
        override val title: String
            @Composable get() = strings[1]
    }

    /**
     * scrollToField does not enter the id, so Settings screens with different scroll targets all
     * share one id.
     */
    class Settings(val scrollToField: Fields? = null) : Screen() {
        override val id: String
            get() = strings[0]
        override val title: String
            @Composable get() = strings[1]

        private companion object {
            /**
             * Keeping the array in a companion means every Settings instance shares one unpacked
             * array instead of decoding its own.
             */
            val strings = unpackStrings(2, intArrayOf(54, 26, 53, 61, 27, 69, 20), StringSegment("", 20, 43))
        }
    }

    class TestWhatsNew : Screen() {
        override val id: String
            get() = strings[2]
        override val title: String
            /**
             * The title passes strings[1] to the localiser's tr as its lookup key, while the id
             * reads strings[2].
             */
            @Composable get() = LocalI18n.current.tr(strings[1])

        private companion object {
            val strings = unpackStrings(
                4,
                intArrayOf(123, 30, 54, 25, 83, 33, 27),
                StringSegment("", 28, 2),
                StringSegment("", 19, 7)
            )
        }
    }

    class InstalledToolSettings(val idAndChannel: ApplicationIdAndChannel, val installedViaLink: Boolean = false) : Screen() {
        /**
         * The id joins the application id and the channel id, so each installed tool channel gets
         * its own id.
         */
        override val id: String
            get() = idAndChannel.applicationId + "" + idAndChannel.channelId
        override val title: String
            /**
             * collectAsState subscribes to the application manager's state, so the title
             * recomposes when that state changes. Tools installed via link are looked up in the
             * auto list and all others in the local list. The first entry whose
             * applicationIdAndChannel equals idAndChannel supplies the name, and a missing tool or
             * a null name gives an empty title through orEmpty.
             */
            @Composable get() {
                val appsModel = LocalApplicationManager.current.state.collectAsState()
                val tools = if (installedViaLink) appsModel.value.auto else appsModel.value.local
                return derivedStateOf {
                    tools.firstOrNull { it.applicationIdAndChannel == idAndChannel }?.name.orEmpty()
                }.value
            }
    }

    class AvailableTool(val applicationId: String, val name: String) : Screen() {
        /**
         * The id is the prefix followed by the application id, a space and the name; for example,
         * id "x" and name "Y" give the prefix followed by "x Y".
         */
        override val id: String
            get() = strings[2] + applicationId + " " + name
        override val title: String
            @Composable get() = name

        private companion object {
            val strings = unpackStrings(3, intArrayOf(51, 107, 61, 30, 64, 96, 52), StringSegment("", 4, 58))
        }
    }

    class ToolVersions(val applicationId: String, val name: String) : Screen() {
        override val id: String
            get() = strings[1] + applicationId + " " + name
        override val title: String
            /**
             * tra receives a lookup key plus a pair mapping strings[0] to the tool name, so the
             * localised title can embed the name.
             */
            @Composable get() = LocalI18n.current.tra(strings[4], strings[0] to name)

        private companion object {
            val strings = unpackStrings(
                6,
                intArrayOf(32, 38, 57, 121, 70, 2, 48),
                StringSegment("", 7, 48),
                StringSegment("", 20, 71)
            )
        }
    }

    /**
     * Describes the third party page for the application.
     */
    object ThirdParty : Screen() {
        private val strings = unpackStrings(
            4,
            intArrayOf(13, 119, 11, 108, 68, 54, 20),
            StringSegment("", 25, 19),
            StringSegment("", 28, 25)
        )

        override val id: String
            get() = strings[0]
        override val title: String
            @Composable get() = LocalI18n.current.tr(strings[1])
    }

    /**
     * Describes the kitchen sink page for the application.
     */
    object KitchenSink : Screen() {
        private val strings = unpackStrings(2, intArrayOf(21, 78, 121, 101, 100, 50, 13), StringSegment("", 12, 26))

        override val id: String
            get() = strings[0]
        override val title: String
            @Composable get() = strings[1]
    }

    /**
     * This screen passes canGoBack = false, so it is constructed as not allowing back navigation.
     */
    object EndUserAgreement : Screen(canGoBack = false) {
        private val strings = unpackStrings(2, intArrayOf(45, 113, 50, 125, 117, 33, 70), StringSegment("", 24, 127))

        override val id: String
            get() = strings[0]
        override val title: String
            @Composable get() = strings[1]
    }


    class LicenseAgreement(val toolAndItem: ToolAndItem) : Screen() {
        /**
         * The item's full name, version and build are appended to the prefix, so each build of an
         * item gets a distinct id.
         */
        override val id: String
            get() = strings[2] + toolAndItem.item.presentableFullNameAndVersionAndBuild

        override val title: String
            @Composable get() = LocalI18n.current.tr(strings[3])

        private companion object {
            val strings = unpackStrings(
                5,
                intArrayOf(1, 100, 99, 75, 101, 27, 24),
                StringSegment("", 41, 48),
                StringSegment("", 17, 105)
            )
        }
    }

    class ProposeInstall(val feedItem: RemoteFeedItem) : Screen() {
        override val id: String
            get() = strings[2] + feedItem.presentableFullNameAndVersionAndBuild
        override val title: String
            @Composable get() = LocalI18n.current.tr(strings[3])

        private companion object {
            val strings = unpackStrings(
                5,
                intArrayOf(63, 21, 74, 95, 97, 11, 13),
                StringSegment("", 28, 87),
                StringSegment("", 7, 2)
            )
        }
    }

    class ProposeEnterpriseConfig(val machineConfig: ToolboxEnterpriseMachineConfigSuggestion) : Screen() {
        /**
         * The id is the prefix followed by the company name of the suggested configuration.
         */
        override val id: String
            get() = strings[1] + machineConfig.config.companyName
        override val title: String
            @Composable get() = LocalI18n.current.tr(strings[4])

        private companion object {
            val strings = unpackStrings(
                5,
                intArrayOf(54, 40, 68, 8, 107, 77, 57),
                StringSegment("", 28, 9),
                StringSegment("", 50, 119)
            )
        }
    }

    class WhatsNewInInstalledTool(val toolVersion: ApplicationManagerModelRemoteFeedItem, val applicationIdAndChannel: ApplicationIdAndChannel, val isDetected: Boolean = false, val installedViaLink: Boolean = false) : Screen() {
        /**
         * The id is the prefix, the name and version, a separator string, and then the build, so
         * two versions that differ only in build still get distinct ids.
         */
        override val id: String
            get() = strings[5] + toolVersion.nameAndVersion + strings[0] + toolVersion.build
        override val title: String
            /**
             * The pair binds the placeholder key strings[6] to the tool's name and version for the
             * localised title.
             */
            @Composable get() = LocalI18n.current.tra(strings[1], strings[6] to toolVersion.nameAndVersion)

        private companion object {
            val strings = unpackStrings(
                7,
                intArrayOf(1, 49, 14, 72, 76, 44, 1),
                StringSegment("", 7, 27),
                StringSegment("", 24, 45)
            )
        }
    }

    class WhatsNewInAvailableTool(val toolVersion: ApplicationManagerModelRemoteFeedItem, val applicationId: String) : Screen() {
        /**
         * The id is built in the same shape as in WhatsNewInInstalledTool, but from this class's
         * own key and segments.
         */
        override val id: String
            get() = strings[1] + toolVersion.nameAndVersion + strings[6] + toolVersion.build
        override val title: String
            @Composable get() = LocalI18n.current.tra(strings[2], strings[5] to toolVersion.nameAndVersion)

        private companion object {
            val strings = unpackStrings(
                7,
                intArrayOf(79, 120, 94, 27, 83, 76, 102),
                StringSegment("", 13, 108),
                StringSegment("", 7, 85)
            )
        }
    }

    class WhatsNewInApp(val updateInfo: UpdateInfo) : Screen() {
        override val id: String
            get() = strings[4] + updateInfo.nameAndVersion
        override val title: String
            @Composable get() = LocalI18n.current.tra(strings[1], strings[2] to updateInfo.nameAndVersion)

        private companion object {
            val strings = unpackStrings(
                5,
                intArrayOf(46, 120, 31, 121, 59, 127, 91),
                StringSegment("", 28, 5),
                StringSegment("", 10, 89)
            )
        }
    }

    class WhatsNewInCurrentApp(val currentFeedItem: RemoteFeedItem) : Screen() {

        /**
         * This value is computed once at construction as the name, a space and the version, and
         * both id and title reuse it.
         */
        private val nameAndVersion: String = currentFeedItem.name + " " + currentFeedItem.version

        override val id: String
            get() = strings[3] + nameAndVersion
        override val title: String
            @Composable get() = LocalI18n.current.tra(strings[4], strings[2] to nameAndVersion)

        private companion object {
            val strings = unpackStrings(
                5,
                intArrayOf(55, 43, 59, 2, 55, 33, 91),
                StringSegment("", 15, 127),
                StringSegment("", 14, 35)
            )
        }
    }
    class LeftoverIDEDirectories : Screen() {
        override val id: String
            get() = strings[1]
        override val title: String
            @Composable get() = LocalI18n.current.tr(strings[2])

        private companion object {
            val strings = unpackStrings(
                4,
                intArrayOf(110, 55, 19, 13, 109, 3, 47),
                StringSegment("", 44, 118),
                StringSegment("", 20, 62)
            )
        }
    }

    class ModalAction(val message: String) : Screen(canGoBack = false) {
        /**
         * The message itself serves as the id, so two modals with the same message have equal ids.
         * The title is blank, and canGoBack is false.
         */
        override val id: String
            get() = message
        override val title: String
            @Composable get() = ""
    }
}

/**
 * Packed string data: the first chunk has [firstLength] characters, every following chunk is preceded
 * by a character holding its length. All chunks of the segment are decoded with [seed].
 */
private class StringSegment(val data: String, val firstLength: Int, val seed: Int)

/**
 * unpackStrings fills a count-sized array by walking each segment in order. The first chunk spans
 * firstLength characters; after that, the character at the current position gives the next chunk's
 * length as its char code and is then skipped. For example, with firstLength 3 and data of length
 * 7 whose fourth character has code 3, the chunks are characters 0–2 and 4–6; start then reaches 7
 * and the segment ends.
 */
private fun unpackStrings(count: Int, key: IntArray, vararg segments: StringSegment): Array<String> {
    val result = Array(count) { "" }
    /**
     * index keeps counting across segments, so the total number of chunks must not exceed count,
     * and any slots that are never reached keep their initial value.
     */
    var index = 0
    for (segment in segments) {
        var length = segment.firstLength
        var start = 0
        // A segment with no data contributes no chunk and leaves index unchanged.
        if (segment.data.isEmpty()) continue
        while (true) {
            result[index++] = decodeChunk(segment.data.substring(start, start + length), segment.seed, key)
            start += length
            // The loop stops exactly at the end of the data. A length prefix that pointed past the
            // end would make substring throw.
            if (start >= segment.data.length) {
                break
            }
            length = segment.data[start].code
            start++
        }
    }
    return result
}

/**
 * Each character is XORed with seed XOR key[index % 7], so the key values repeat every seven
 * characters. For example, seed 5, key[0] 3 and a first character with code 10 give 10 xor 6 = 12.
 */
private fun decodeChunk(chunk: String, seed: Int, key: IntArray): String {
    val chars = chunk.toCharArray()
    // A one-character chunk is also XORed with key[6] first, so its only character ends up XORed
    // with key[6], key[0] and seed together.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor key[6]).toChar()
    }
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (seed xor key[index % 7])).toChar()
    }
    // intern returns the pooled canonical instance, so equal decoded strings share one object.
    return String(chars).intern()
}
