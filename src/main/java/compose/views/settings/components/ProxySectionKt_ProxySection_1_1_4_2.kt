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

internal class `ProxySectionKt$ProxySection$1$1$4$2`(private val i18n: I18n, private val osIntegration: OSIntegrationManager) :
    Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    @Composable
    override fun invoke(
        scope: AnimatedVisibilityScope,
        composer: Composer,
        changed: Int,
    ) {
        Field(
            null,
            PaddingValues(
                DefaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
                getUnit(2),
                DefaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                getUnit(1)
            ),
            null,
            null,
            null,
            null,
            composableLambda(composer, -819890568, true, `ProxySectionKt$ProxySection$1$1$4$2$1`(i18n, osIntegration)),
            composer,
            1572864,
            61
        )
    }
}
