/*
 * Places SystemProxyLinkContent, built from the translations and the OS integration manager, as
 * the input of a form Field. The paddings are always computed for left-to-right layout: the
 * horizontal sides come from DefaultFieldPaddings, with 2 units on top and 1 unit at the bottom.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.unit.LayoutDirection

import com.jetbrains.toolbox.OSIntegrationManager

import compose.components.form.Field
import compose.components.form.DefaultFieldPaddings

import jewel.getUnit

import org.xnap.commons.i18n.I18n

internal class SystemProxyLinkField(private val i18n: I18n, private val osIntegration: OSIntegrationManager) {
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope,
    ) {
        // The content is rebuilt on each recomposition and invoked with the Field's content scope.
        Field(
            paddings = PaddingValues(
                DefaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
                getUnit(2),
                DefaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                getUnit(1)
            ),
            input = { SystemProxyLinkContent(i18n, osIntegration)(this) },
        )
    }
}
