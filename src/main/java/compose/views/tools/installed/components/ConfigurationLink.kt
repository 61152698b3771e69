/*
 * Shows a link button in a row that logs a mouse-driven open of the self-settings counter, then
 * navigates to the settings screen at its shell scripts field.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.LinkButton
import compose.views.settings.Fields
import navigation.LocalNavigator
import navigation.Screen
import org.xnap.commons.i18n.I18n

@Composable
fun RowScope.ConfigurationLink(
    shellScriptEnabled: Boolean,
    i18n: I18n,
    statisticsManager: StatisticsManager
) {
    // Read during composition because the click lambda runs outside composable scope and cannot
    // read the composition local itself.
    val navigator = LocalNavigator.current
    // Only the label text depends on whether shell scripts are enabled; the click does the same
    // thing in both cases.
    val label = if (shellScriptEnabled) i18n.tr("") else i18n.tr("")

    LinkButton(
        text = label,
        onClick = {
            statisticsManager.event(Counters.UI.SelfSettings, EventAction.Open + EventGenerator.Mouse)
            navigator.navigate(Screen.Settings(Fields.ShellScripts))
        }
    )
}
