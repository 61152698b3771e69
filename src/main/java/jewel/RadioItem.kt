package jewel

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Radio button set item.
 */
data class RadioItem<T>(
    val value: T,

    val description: String? = null,

    val descriptionColor: Color? = null,

    val enabled: Boolean = true,

    val content: @Composable () -> Unit,
)
