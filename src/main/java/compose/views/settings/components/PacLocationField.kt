/*
 * Puts a PacLocationInput inside a form Field with default arguments and hands it the
 * translations, the settings manager and the settings state that it reads and writes.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambda

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings

import compose.components.form.Field

import org.xnap.commons.i18n.I18n

internal class PacLocationField(
    private val i18n: I18n,
    private val settingsManager: SettingsManager,
    private val settingsDelegate: State<SelfSettings>
) {
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope,
    ) {
        Field {
            // The input is created on each recomposition and invoked with the Field's content
            // scope.
            PacLocationInput(i18n, settingsManager, settingsDelegate)(this)
        }
    }
}
