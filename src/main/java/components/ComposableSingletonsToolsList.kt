/*
 * Holds composable lambdas for the tools list as object vals, each built once and wrapping a
 * single icon or indicator call.
 */
package components

import androidx.compose.runtime.Composable

object ComposableSingletonsToolsList {
    internal val installedToolMenuAnchor: @Composable () -> Unit =
        { InstalledToolMenuIcon() }

    internal val manuallyInstalledToolMenuAnchor: @Composable () -> Unit =
        { ManuallyInstalledToolMenuIcon() }

    /**
     * The one entry here that is not a menu anchor.
     */
    internal val newIndicator: @Composable () -> Unit =
        { NewIndicatorContent() }

    internal val onlineToolMenuAnchor: @Composable () -> Unit =
        { OnlineToolMenuIcon() }
}
