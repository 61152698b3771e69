/*
 * Draws the standard Material tab-row divider, the same way for either selected state.
 */
package components

import androidx.compose.material.TabRowDefaults
import androidx.compose.runtime.Composable

internal object FavoriteSectionDivider {
    @Suppress("UNUSED_PARAMETER")
    @Composable
    operator fun invoke(selected: Boolean) {
        TabRowDefaults.Divider()
    }
}
