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
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import compose.components.MoreIcon
import compose.components.MoreIconHoverIndication
import compose.components.ToolUninstallInfo
import jewel.Dropdown
import jewel.DropdownItem
import navigation.LocalNavigator

// Encoded string table, filled in by the file's string initialization.
private val stringTable: Array<String> = toolsListStrings

@Composable
internal fun InstalledToolMenu(
    entry: ApplicationManagerModelLocalEntryModel,
    available: Boolean,
    onUninstalling: (ToolUninstallInfo) -> Unit,
) {
    val table = stringTable
    val applicationManager = LocalApplicationManager.current
    val navigator = LocalNavigator.current
    val settingsManager = LocalSettingsManager.current
    val osIntegration = LocalOsIntegration.current

    val localSettings by settingsManager.settings.collectAsState()
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current

    val displayBuild: Boolean = localSettings.internal.enabled && localSettings.internal.showInstalledBuild
    val canUpdate: Boolean = entry.progress == null
    
    val items = mutableListOf<DropdownItem<Int>>()

    if (entry.settingsModel.resharper != null) {
        items += DropdownItem(
			i18n.tr(table[69]),
			1
		)
    }
    items += DropdownItem(
		i18n.tr(table[45]),
		7,
		entry.isInstalled
	)

    if (entry.feedItem.whatsNew != null) {
        items += DropdownItem(
			i18n.tr(table[20]),
			8
		)
    }

    if (available) {
        items += DropdownItem(
			i18n.tr(table[10]),
			9
		)
    }

    items += DropdownItem.Delimiter as DropdownItem<Int>

    entry.defaultUpdate?.let { rellease ->
        val onSaleToolExpired = entry.license.status == LicenseState.EXPIRED || entry.license.status == LicenseState.NO_LICENSE
        if (onSaleToolExpired) {
			items += DropdownItem(
                    i18n.tra(
                        table[26],
                        table[24] to rellease.feedItem.getToolVersion(displayBuild)
                    ),
                    5,
                    canUpdate
            	)
        }

		items += DropdownItem(
                i18n.tra(
                    table[9],
                    table[24] to rellease.feedItem.getToolVersion(displayBuild)
                ),
			2,
			canUpdate
		)
    }

    entry.installRollback?.let { release ->
		items += DropdownItem(
                i18n.tra(
                    table[70],
                    table[24] to release.feedItem.getToolVersion(displayBuild)
                ),
			4,
			canUpdate
		)
    }

    entry.downgrade?.let { downgrade ->
		items += DropdownItem(
                i18n.tra(
                    table[46],
                    table[24] to downgrade.getToolVersion(displayBuild)
                ),
			3,
			canUpdate
		)
    }

    entry.skippedUpdate?.let { skippedRelease ->
		items += DropdownItem(
                i18n.tra(
                    table[62],
                    table[24] to skippedRelease.feedItem.getToolVersion(displayBuild)
                ),
			10,
			canUpdate
        )
    }
	
	items += DropdownItem(6) {
        Text(i18n.tra(table[43], table[0] to osIntegration.fileManagerName))
    }
	items += DropdownItem(0, canUpdate) {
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
        InstalledToolMenuClick(applicationManager, statisticsManager, navigator, entry, onUninstalling, event, eventData, osIntegration),
        {
			statisticsManager.event(event, eventData + EventAction.Close)
		},
        {
			statisticsManager.event(event, eventData + EventAction.Open)
		},
        anchorIndication = indication,
        anchor = ComposableSingletonsToolsList.lambda_1,
    )
}
