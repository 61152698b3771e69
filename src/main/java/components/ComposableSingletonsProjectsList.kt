/*
 * Keeps each composable lambda for the projects list in one object val, so it is built once and
 * reused.
 */
package components

import androidx.compose.runtime.Composable

object ComposableSingletonsProjectsList {
    /**
     * The only entry taking an argument; the selected flag goes to FavoriteSectionDivider
     * unchanged.
     */
    internal val favoriteSectionDivider: @Composable (Boolean) -> Unit =
        { selected -> FavoriteSectionDivider(selected) }

    internal val cloneIcon: @Composable () -> Unit =
        { CloneIcon() }

    internal val cloneMenuAnchor: @Composable () -> Unit =
        { CloneMenuIcon() }

    internal val projectMenuAnchor: @Composable () -> Unit =
        { ProjectMenuIcon() }
}
