/*
 * Places the held placeable at (0, 0) in the given placement scope.
 */
package compose.components

import androidx.compose.ui.layout.Placeable

internal class WithoutSizeConstraintsPlacement(private val placeable: Placeable) {
    operator fun invoke(scope: Placeable.PlacementScope) {
        with(scope) {
            placeable.place(0, 0)
        }
    }
}
