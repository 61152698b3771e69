package components

import androidx.compose.runtime.Composable

object ComposableSingletonsToolsList {
    internal val lambda_1: @Composable () -> Unit =
        { ToolsListLambda1() }

    internal val lambda_2: @Composable () -> Unit =
        { ToolsListLambda2() }

    internal val lambda_3: @Composable () -> Unit =
        { ToolsListLambda3() }

    internal val lambda_4: @Composable () -> Unit =
        { ToolsListLambda4() }
}
