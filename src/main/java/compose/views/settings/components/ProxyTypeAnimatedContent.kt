/*
 * Renders the proxy type radio group inside a form field, as content for an animated visibility
 * block. The field keeps the default paddings except the start edge, which gets 2.5 extra units.
 * Each composition builds a fresh ProxyTypeRadioContent from the stored constructor values.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.LayoutDirection

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ProxyType

import compose.components.form.Field
import compose.components.form.DefaultFieldPaddings

import jewel.unit

import org.xnap.commons.i18n.I18n

class ProxyTypeAnimatedContent(
    private val proxyType: ProxyType,
    private val proxyTypeDescriptions: Map<ProxyType, String>,
    private val i18n: I18n,
    private val settingsManager: SettingsManager
) {

    /**
     * The AnimatedVisibilityScope parameter lets this object be passed as animated content, but
     * the body never reads it.
     */
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Paddings are resolved with LayoutDirection.Ltr fixed, so the extra 2.5 units are added
        // to the left-to-right start value whatever the actual layout direction.
        Field(
            paddings = PaddingValues(
                start =
                DefaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr) + 2.5.unit,
                top = DefaultFieldPaddings.calculateTopPadding(),
                end = DefaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                bottom = DefaultFieldPaddings.calculateBottomPadding(),
            ),
            input = { ProxyTypeRadioContent(proxyType, proxyTypeDescriptions, i18n, settingsManager)(this) }
        )
    }
}
