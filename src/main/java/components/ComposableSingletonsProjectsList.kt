package components

import androidx.compose.runtime.Composable

object ComposableSingletonsProjectsList {
    internal val lambda_1: @Composable (Boolean) -> Unit =
        { selected -> ProjectsListLambda1(selected) }

    internal val lambda_2: @Composable () -> Unit =
        { ProjectsListLambda2() }

    internal val lambda_3: @Composable () -> Unit =
        { ProjectsListLambda3() }

    internal val lambda_4: @Composable () -> Unit =
        { ProjectsListLambda4() }
}
