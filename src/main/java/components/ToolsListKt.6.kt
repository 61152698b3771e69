package components

import kotlin.jvm.internal.Ref
import com.jetbrains.toolbox.analytics.EventAction

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import compose.components.MoreIcon
import compose.components.MoreIconHoverIndication
import compose.components.ToolUninstallInfo
import compose.components.decorations.rememberResettableState
import compose.jewel.TooltipArea
import jewel.Button
import jewel.Dropdown
import jewel.DropdownItem
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING

@Composable
fun ManuallyInstalledTool(
    entry: ApplicationManagerModelLocalEntryModel,
    onUninstalling: (ToolUninstallInfo?) -> Unit,
    onLaunch: () -> Unit
) {
    val applicationManager = LocalApplicationManager.current
    val osIntegration = LocalOsIntegration.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current

    val toolName = entry.feedItem.name
    val progress = entry.progress
    val defaultUpdate = entry.defaultUpdate
    val isInstalled = entry.isInstalled
    val promoteUninstall = entry.promoteUninstall
    val canBeUninstalled = entry.canBeUninstalled
    val openingState = rememberResettableState(false, 3000L)

    val vendor = translateVendor(entry.feedItem.vendor)

    val onLaunched = remember(openingState, onLaunch) {
        {
            openingState.value = true
            onLaunch.invoke()
        }
    }

    Tool(
        toolName,
        entry.feedItem.iconUrl ?: "",
        nameDescriptor = vendor,
        onClick = onLaunched,
        description = {
            ToolDescription(entry, openingState.value)
        }
    ) {
        val strings = ManuallyInstalledToolStrings.table
        Row(
            Modifier.padding(end = APP_HORIZONTAL_PADDING),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (progress == null) {
                if (defaultUpdate != null) {
                    TooltipArea(
                        "${defaultUpdate.feedItem.version}${strings[10]}${defaultUpdate.feedItem.build}"
                    ) {
                        ManuallyInstalledToolContent(i18n, applicationManager, entry)()
                    }
                } else if (promoteUninstall) {
                    Button(
                        i18n.tr(strings[13]),
                        UninstallClickHandler(onUninstalling, entry),
                        Modifier.padding(end = 0.5.unit),
                    )
                }
            }

            if (isInstalled) {
                // Each item's value is the number of its action in ManuallyInstalledToolChoiceHandler.
                val options = mutableListOf<DropdownItem<Int>>()

                var title = i18n.tra(strings[17], strings[20] to toolName)

                defaultUpdate?.let {
                    title += " " + i18n.tra(strings[14], strings[15] to strings[24])
                }
                if (promoteUninstall) {
                    title += " " + i18n.tra(strings[23], strings[25] to strings[6])
                }
                val descriptionText = Ref.ObjectRef<String>().apply { element = title }

                options.add(
                    DropdownItem(0, readOnly = true) {
                        InstalledToolDescriptionRow(i18n, descriptionText)(this)
                    }
                )
                options.add(DropdownItem.Delimiter as DropdownItem<Int>)

                if (!promoteUninstall && defaultUpdate != null) {
                    options.add(DropdownItem(i18n.tr(strings[16]), 1, progress == null))
                }

                options.add(DropdownItem(i18n.tra(strings[18], strings[0] to osIntegration.fileManagerName), 2))
                if (canBeUninstalled) {
                    if (!promoteUninstall) {
                        options.add(DropdownItem(3, progress == null) {
                            ToolContentColorProvider(i18n)(this)
                        })
                    }
                } else {
                    options.add(DropdownItem.Delimiter as DropdownItem<Int>)
                    options.add(
                        DropdownItem(
                            i18n.tra(
                                strings[12],
                                strings[25] to strings[6],
                                strings[7] to toolName
                            ),
                            0,
                            false
                        )
                    )
                }

                val counter = Counters.UI.InstalledToolsPopup
                val args = EventGenerator.Mouse + EventData.ManuallyInstalled(true)
                Dropdown(
                    options.toList(),
                    onItemClick = ManuallyInstalledToolChoiceHandler(applicationManager, onUninstalling, entry, osIntegration, statisticsManager, counter, args),
                    onOpen = {
                        statisticsManager.event(counter, args + EventAction.Open)
                    },
                    onClose = {
                        statisticsManager.event(counter, args + EventAction.Close)
                    },
                    anchorIndication = MoreIconHoverIndication(),
                    anchor = ComposableSingletonsToolsList.lambda_2,
                )
            }
        }
    }
}

/**
 * Encoded string table of the tool row, decoded on first use.
 */
private object ManuallyInstalledToolStrings {
    val table: Array<String>

    init {
        val strings = arrayOfNulls<String>(26)
        var count = 0
        var source = ""
        var length = source.length
        var chunkLength = '\u000b'.code
        var position = -1
        var key = 13
        var secondPass = false
        strings.fill("")
        while (source.isNotEmpty()) {
            position++
            strings[count++] = decode(key, toChars(source.substring(position, position + chunkLength)))
            position += chunkLength
            if (position < length) {
                chunkLength = source[position].code
                continue
            }
            if (secondPass) {
                break
            }
            // the second block of data is decoded with another key
            secondPass = true
            key = 7
            source = ""
            length = source.length
            chunkLength = '\u000b'.code
            position = -1
        }
        @Suppress("UNCHECKED_CAST")
        table = strings as Array<String>
    }

    private fun toChars(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x7c).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 73
                1 -> 94
                2 -> 125
                3 -> 95
                4 -> 83
                5 -> 116
                else -> 124
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
