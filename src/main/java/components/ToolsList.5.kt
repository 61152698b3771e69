package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.Vendor
import com.jetbrains.toolbox.i18n.i18n
import com.jetbrains.toolbox.i18n.tra
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoField
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.tinylog.kotlin.Logger

private val stringTable = toolsListStrings

fun String?.ifNullOrEmpty(alt: String): String {
    return if (this.isNullOrEmpty()) alt else this
}

internal fun ApplicationManagerModelLocalEntryModel.matches(pattern: String): Boolean {
    val toolName = this.settings?.customName.ifNullOrEmpty(this.feedItem.name)
    return toolName.valueMatches(pattern) ||
            this.feedItem.version.valueMatches(pattern) ||
            this.feedItem.build.valueMatches(pattern)
}

internal fun ApplicationManagerModelRemoteEntryModel.matches(pattern: String): Boolean {
    return this.feedItem.name.valueMatches(pattern)
}

internal fun String.valueMatches(pattern: String): Boolean {
    return pattern.isEmpty() || this.contains(pattern, true)
}

internal fun formatReleasedDate(
    feedItemDate: String,
    locale: Locale
): String {
    return try {
        val releaseDate = LocalDateTime.ofInstant(
            Instant.parse(feedItemDate),
            OffsetDateTime.now().offset
        )
        val datePattern: DateTimeFormatter = if (
            releaseDate.get(ChronoField.HOUR_OF_DAY) == 0 &&
            releaseDate.get(ChronoField.MINUTE_OF_HOUR) == 0
        ) {
            DateTimeFormatter.ofPattern(
                stringTable[12]
            )
        } else {
            DateTimeFormatter.ofPattern(
                stringTable[7]
            )
        }
        datePattern
            .withLocale(locale)
            .localizedBy(locale)
            .format(releaseDate)
    } catch (e: Throwable) {
        Logger.error(e)
        ""
    }
}

internal fun RemoteFeedItem.getToolVersion(withBuildNumber: Boolean): String =
    getToolVersion(this.version, if (withBuildNumber) this.build else null)

internal fun ApplicationManagerModelRemoteFeedItem.getToolVersion(withBuildNumber: Boolean): String =
    getToolVersion(this.version, if (withBuildNumber) this.build else null)

internal fun getToolVersion(version: String, build: String? = null): String {
    return if (build == null) version else version + stringTable[68] + build + ""
}

internal fun translateVendor(vendor: Vendor?): String? {
    return vendor?.let {
        i18n.tra(
            stringTable[32],
            stringTable[56] to it.name
        )
    }
}

internal fun moveSelectionTo(
    coroutineScope: CoroutineScope,
    mutex: Mutex,
    selectedItemIndex: MutableState<Int>,
    selectedItemKey: MutableState<ApplicationIdAndChannel?>,
    tools: List<ToolItem>,
    sign: Int
) {
    coroutineScope.launch {
        mutex.withLock {
            selectedItemIndex.value = (selectedItemIndex.value + sign).coerceIn(-1, tools.size - 1)
            selectedItemKey.value = if (selectedItemIndex.value > -1)
                tools[selectedItemIndex.value].key
            else
                null
        }
    }
}
