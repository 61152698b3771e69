/*
 * Shows one installed tool as a card with its name, version and build, and an icon from a data
 * URL. A log button appears only when the tool has IntelliJ settings. Pressing it starts a
 * coroutine that finds the logs directory and asks the OS integration to locate the log file. A
 * snackbar reports any failure.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.getLogsDirectory
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import compose.components.WhatsNewInToolLink
import compose.components.layout.CARD_ICON_SIZE
import compose.components.layout.Card
import jewel.Button
import jewel.ImageFromDataUrl
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A composable function for laying out information about a tool installed.
 *
 * @param model A local entry model.
 */
@OptIn(DelicateCoroutinesApi::class)
@Composable
fun ToolCard(model: ApplicationManagerModelLocalEntryModel) {
  // These locals are read during composition and captured by the click handler, so the coroutine
  // uses them later.
  val snackbarManager = LocalSnackbarManager.current
  val osIntegrationManager = LocalOsIntegration.current
  val i18nManager = LocalI18n.current

  Card(
    name = model.feedItem.name,
    description = "${model.feedItem.version}${""}${model.feedItem.build}",
    icon = {
      ImageFromDataUrl(
        dataUrl = model.feedItem.iconUrl,
        contentDescription = model.feedItem.name + "",
        modifier = Modifier
          .size(CARD_ICON_SIZE),
      )
    },
    action =
      if (model.settingsModel.intellij != null) {
        {
          Button(i18nManager.tr(""), {
            // Opens the tool's log file, or tells the user when it cannot be found.
            GlobalScope.launch {
              val logsDirectory = model.getLogsDirectory()
              // Short-circuit: with no directory, locateToolLogFile is never called; a false
              // result from it also shows the snackbar.
              if (logsDirectory == null || !osIntegrationManager.locateToolLogFile(logsDirectory)) {
                snackbarManager.showSnackbar(SnackbarInfo.toolLogsNotFound(model.feedItem.name))
              }
            }
          })
        }
      } else null,
    links = model.feedItem.whatsNew?.let {
      {
        // whatsNew only decides whether the link exists; the whole model is passed instead.
        WhatsNewInToolLink(
          sourceForFUS = EventSource.ToolSettings,
          tool = model,
          ignoreAvailableUpdate = true,
        )
      }
    },
  )
}
