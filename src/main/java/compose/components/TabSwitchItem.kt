/*
 * Bundles one tab's title, optional badge and tooltip, scroll, enabled and padding settings with
 * the composable content it displays.
 */
package compose.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Every property is a read-only val, and only title and content must be supplied.
 */
class TabSwitchItem(

    val title: String,
    val modifier: Modifier = Modifier,
    val badge: String? = null,
    val tooltip: @Composable() (() -> Unit)? = null,
    val scrollable: Boolean = true,
    val enabled: Boolean = true,
    val contentPadding: PaddingValues = DefaultTabSwitchContentPadding,
    val content: @Composable () -> Unit,
)
