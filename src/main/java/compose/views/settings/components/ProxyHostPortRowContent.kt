/*
 * Lays out the proxy host and port inputs side by side, reading current values from the settings
 * state and sending each edit to its own change handler. Editing either field updates the settings
 * flow, and the new state then flows back in through settingsDelegate.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import jewel.Input
import org.xnap.commons.i18n.I18n

internal class ProxyHostPortRowContent(
    private val i18n: I18n,
    private val settingsManager: SettingsManager,
    private val settingsDelegate: State<SelfSettings>,
) {
    private companion object {
        /**
         * The entries are translation keys picked by position: index 1 labels the host input and
         * index 0 the port input.
         */
        private val labels =
            arrayOf(
                "",
                "",
                "",
            )
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        // Host takes 0.75 of the row's weight, the spacer 0.05 and the port 0.2, so together they
        // fill the row (0.75 + 0.05 + 0.2 = 1.0).
        Input(
            value = settingsDelegate.value.proxy.host,
            onChange = ProxyHostChanged(settingsManager),
            label = i18n.tr(labels[1]),
            modifier = with(scope) { Modifier.weight(0.75f) },
        )
        Spacer(modifier = with(scope) { Modifier.weight(0.05f) })
        // A port of 0 is shown as an empty field rather than "0", while any other port, such as
        // 8080, is shown as its digits "8080".
        Input(
            value = if (settingsDelegate.value.proxy.port == 0) "" else settingsDelegate.value.proxy.port.toString(),
            onChange = ProxyPortChanged(settingsManager),
            label = i18n.tr(labels[0]),
            modifier = with(scope) { Modifier.weight(0.2f) },
        )
    }
}
