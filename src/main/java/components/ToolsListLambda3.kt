package components

import androidx.compose.runtime.Composable
import compose.components.NewIndicator

internal object ToolsListLambda3 {
    @Composable
    operator fun invoke() = NewIndicator()
}
