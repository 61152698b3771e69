package components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.i18n.i18n
import com.jetbrains.toolbox.manager.space.SpaceProjectEntry
import compose.components.MoreIcon
import compose.components.MoreIconHoverIndication
import compose.jewel.TooltipArea
import jewel.Dropdown
import jewel.DropdownItem
import jewel.ImageFromDataUrl
import jewel.unit
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

@Composable
internal fun CloneMenu(entry: SpaceProjectEntry) {
    val applicationManager = LocalApplicationManager.current
    val localEntries = applicationManager.state.value.local
    val cloneableTools = mutableListOf<ToolEntryForCloning>()
    localEntries.forEach {
        // Only IntelliJ-platform tools can clone a project
        val data = if (it.feedItem.intelliJPlatform == null) {
            null
        } else {
            ToolEntryForCloning(ApplicationIdAndChannel(it.feedItem.applicationType, it.channelId),
                                it.feedItem.nameAndVersion,
                                it.feedItem.iconUrl ?: "")
        }
        data?.let(cloneableTools::add)
    }
    val core = i18n
    val badge = projectsStrings[34]!!
    val dropdownItems: MutableList<DropdownItem<ToolEntryForCloning>> = mutableListOf(DropdownItem(core.tr(badge),
                                                                                                   ToolEntryForCloning(ApplicationIdAndChannel("", ""),
                                                                                                                       "",
                                                                                                                       ""),
                                                                                                   readOnly = true))
    cloneableTools.mapTo(dropdownItems) { dropdownEntry ->
        DropdownItem(dropdownEntry,
                     content = CloneMenuDropdownItemContent(dropdownEntry))
    }
    Dropdown(items = dropdownItems,
             onItemClick = CloneMenuOnClick(applicationManager, entry),
             anchorIndication = MoreIconHoverIndication(),
             anchor = ComposableSingletonsProjectsList.lambda_3)
}

@Composable
internal fun SpaceIcon() {
    val i18n = LocalI18n.current
    val text = i18n.tr(projectsStrings[42]!!)
    TooltipArea(text, SpaceIconTooltip(i18n))
}

private val cloneMenuDropdownItemStrings: Array<String> by lazy {
    decodeStrings("", 4, 2, 0x1c, 43, intArrayOf(41, 18, 72, 83, 81, 87, 28))
}

private fun CloneMenuDropdownItemContent(item: ToolEntryForCloning): @Composable RowScope.() -> Unit = {
    ImageFromDataUrl(item.icon,
                     cloneMenuDropdownItemStrings[0],
                     Modifier.size(3.unit))
    Spacer(Modifier.width(1.unit))
    Text(item.name)
}

private class CloneMenuOnClick(private val applicationManager: ApplicationManager,
                               private val entry: SpaceProjectEntry) : Function1<ToolEntryForCloning, Unit> {
    override fun invoke(applicationIdAndChannelId: ToolEntryForCloning) {
        applicationManager.launch {
            startCloneApplication(applicationManager, applicationIdAndChannelId, entry)
        }
    }
}

private val spaceIconTooltipStrings: Array<String> by lazy {
    decodeStrings("", 9, 2, 0x69, 2, intArrayOf(108, 42, 2, 121, 87, 7, 105))
}

private fun SpaceIconTooltip(i18n: I18n): @Composable () -> Unit = {
    val text = i18n.tr(spaceIconTooltipStrings[1])
    Image(painterResource(spaceIconTooltipStrings[0]),
          text,
          Modifier.size(1.25.unit))
}

// Splits the encoded data into length-prefixed chunks and decodes each of them.
private fun decodeStrings(data: String,
                          firstLength: Int,
                          count: Int,
                          singleKey: Int,
                          step: Int,
                          keys: IntArray): Array<String> {
    val decoded = arrayOfNulls<String>(count)
    var next = 0
    var length = firstLength
    var index = -1
    decoded.fill("")
    while (data.isNotEmpty()) {
        index++
        decoded[next++] = decodeString(step, toXorChars(data.substring(index, index + length), singleKey), keys)
        index += length
        if (index >= data.length) {
            break
        }
        length = data[index].code
    }
    @Suppress("UNCHECKED_CAST")
    return decoded as Array<String>
}

private fun toXorChars(s: String, key: Int): CharArray {
    val chars = s.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor key).toChar()
    }
    return chars
}

private fun decodeString(step: Int, chars: CharArray, keys: IntArray): String {
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (step xor keys[index % 7])).toChar()
    }
    return String(chars).intern()
}
