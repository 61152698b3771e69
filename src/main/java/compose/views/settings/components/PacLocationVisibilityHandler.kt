package compose.views.settings.components

import compose.components.layout.CollapsibleColumnScope

internal class `ProxySectionKt$ProxySection$1$1$4$5`(private val collapsibleColumnScope: CollapsibleColumnScope) :
    Function1<Boolean, Unit> {
    public override fun invoke(proxyManuallyEnabled: Boolean) {
        collapsibleColumnScope.ensureVisible(proxyManuallyEnabled)
    }
}
