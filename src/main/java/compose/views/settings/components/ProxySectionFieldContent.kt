/*
 * Renders the proxy entry of a settings form as a single Field. Its label comes from
 * ProxyLabelEntryContent, and its input is delegated to ProxySectionRowContent, which receives the
 * same i18n, settings state, settings manager and saved-password state this class was built with.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings

import compose.components.form.Field
import compose.components.form.DefaultFieldPaddings

import org.xnap.commons.i18n.I18n

/**
 * Keeps no state beyond its constructor values, and each invoke builds a new row content object
 * from them.
 */
internal class ProxySectionFieldContent(
    val i18n: I18n,
    val settingsDelegate: State<SelfSettings>,
    val settingsManager: SettingsManager,
    val savedPasswordDelegate: MutableState<String>
) {

    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope
    ) {
        // Start and end paddings are resolved with a fixed left-to-right direction, so they keep
        // the default values whatever the surrounding layout direction is; with a default top of
        // 8.dp, for example, the top becomes 16.dp.
        Field(
            label = { ProxyLabelEntryContent(i18n)() },
            // Default field paddings with the top padding doubled
            paddings = PaddingValues(
                start = DefaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
                top = Dp(DefaultFieldPaddings.calculateTopPadding().value * 2),
                end = DefaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                bottom = DefaultFieldPaddings.calculateBottomPadding()
            ),
            input = { ProxySectionRowContent(i18n, settingsDelegate, settingsManager, savedPasswordDelegate)(this) }
        )
    }
}
