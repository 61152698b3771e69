/*
 * Holds two reusable composable lambdas: one draws ViewTopSpacer, the other draws nothing.
 */
package components.layout

import androidx.compose.runtime.Composable

object ComposableSingletonsViewKt {
    internal var topSpacerHeader: @Composable () -> Unit = { ViewTopSpacer() }

    internal var emptyFooter: @Composable () -> Unit = {}
}
