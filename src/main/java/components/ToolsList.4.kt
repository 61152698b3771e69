package components

import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.LicenseState
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import compose.components.MoreIcon
import compose.components.MoreIconHoverIndication
import compose.components.ToolUninstallInfo
import jewel.Dropdown
import jewel.DropdownItem
import navigation.LocalNavigator

// Encoded string table, filled in by the file's string initialization.
private lateinit var stringTable: Array<String>

@Composable
private fun InstalledToolMenu(
    entry: ApplicationManagerModelLocalEntryModel,
    available: Boolean,
    onUninstalling: (ToolUninstallInfo) -> Unit,
) {
    val table = stringTable
    val applicationManager = LocalApplicationManager.current
    val navigator = LocalNavigator.current
    val settingsManager = LocalSettingsManager.current

    val localSettings by settingsManager.settings.collectAsState()
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current

    val displayBuild: Boolean = localSettings.internal.enabled && localSettings.internal.showInstalledBuild
    val canUpdate: Boolean = entry.progress == null
    
    val items = mutableListOf<DropdownItem>()

    if (entry.settingsModel.resharper != null) {
        items += DropdownItem(
			i18n.tr(table[69]),
			table[19]
		)
    }
    items += DropdownItem(
		i18n.tr(table[45]),
		table[66],
		entry.isInstalled
	)

    if (entry.feedItem.whatsNew != null) {
        items += DropdownItem(
			i18n.tr(table[20]),
			table[18]
		)
    }

    if (available) {
        items += DropdownItem(
			i18n.tr(table[10]),
			table[51]
		)
    }

    items += DropdownItem.Delimiter

    entry.defaultUpdate?.let { rellease ->
        val onSaleToolExpired = entry.license.status == LicenseState.EXPIRED || entry.license.status == LicenseState.NO_LICENSE
        if (onSaleToolExpired) {
			items += DropdownItem(
                    i18n.tra(
                        table[26],
                        table[24] to getToolVersion(rellease.feedItem, displayBuild)
                    ),
                    table[59],
                    canUpdate
            	)
        }

		items += DropdownItem(
                i18n.tra(
                    table[9],
                    table[24] to getToolVersion(rellease.feedItem, displayBuild)
                ),
			table[40],
			canUpdate
		)
    }

    entry.installRollback?.let { release ->
		items += DropdownItem(
                i18n.tra(
                    table[70],
                    table[24] to getToolVersion(release.feedItem, displayBuild)
                ),
			table[6],
			canUpdate
		)
    }

    entry.downgrade?.let { downgrade ->
		items += DropdownItem(
                i18n.tra(
                    table[46],
                    table[24] to getToolVersion(downgrade, displayBuild)
                ),
			table[41],
			canUpdate
		)
    }

    entry.skippedUpdate?.let { skippedRelease ->
		items += DropdownItem(
                i18n.tra(
                    table[62],
                    table[24] to getToolVersion(skippedRelease.feedItem, displayBuild)
                ),
			table[15],
			canUpdate
        )
    }
	
	items += DropdownItem(table[34], canUpdate) {
		CompositionLocalProvider(
            LocalContentColor provides MaterialTheme.colors.onError
        ) {
            Text(i18n.tr(stringTable[34]))
        }
    }
	
    val event = Counters.UI.InstalledToolsPopup
    val eventData = EventGenerator.Mouse + EventData.ManuallyInstalled(false)
    val indication = MoreIconHoverIndication()
    Dropdown(
        items,
        // Selected items are dispatched by their id
        { item ->
            when (item.id) {
                stringTable[19] -> applicationManager.openResharperSettings()
                stringTable[66] -> applicationManager.openTool(entry.feedItem, false)
                stringTable[18] -> workflows.openToolWhatsNew(applicationManager, statisticsManager, entry)
                stringTable[51] -> applicationManager.openPluginManager()
                stringTable[59] -> workflows.onPlusButtonIconClick(
                    applicationManager,
                    statisticsManager,
                    entry,
                    onUninstalling
                )
                stringTable[40] -> workflows.doUpdate(
                    applicationManager,
                    statisticsManager,
                    entry,
                    onUninstalling,
                    event,
                    eventData
                )
                stringTable[6] -> entry.installRollback?.let { release ->
                    applicationManager.installTool(release.feedItem)
                }
                stringTable[41] -> entry.downgrade?.let { downgrade ->
                    applicationManager.downgradeTool(downgrade)
                }
                stringTable[15] -> entry.skippedUpdate?.let { skippedRelease ->
                    applicationManager.installTool(skippedRelease.feedItem,
                        forceInstall = false,
                        skipChannelInstallPrompt = false
                    )
                }
                else -> Unit
            }
        },
        {
			statisticsManager.event(event, eventData + EventAction.Close)
		},
        {
			statisticsManager.event(event, eventData + EventAction.Open)
		},
        indication = indication,
    ) {
        MoreIcon()
    }
}
