package components.layout

import androidx.compose.runtime.Composable

object ComposableSingletonsViewKt {
    internal var `lambda-1`: @Composable () -> Unit = { ViewTopSpacer() }

    internal var `lambda-2`: @Composable () -> Unit = {}
}
