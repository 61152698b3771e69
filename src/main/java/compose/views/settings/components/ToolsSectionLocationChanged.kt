package compose.views.settings.components

import com.jetbrains.toolbox.ApplicationManager
import kotlinx.coroutines.launch

/**
 * Called when we change the location of the tools.
 */
internal fun onChooseLocation(applicationManager: ApplicationManager): (String) -> Unit = { newLocation ->
    applicationManager.launch {
        applicationManager.updateToolsInstallLocation(newLocation)
    }
}
