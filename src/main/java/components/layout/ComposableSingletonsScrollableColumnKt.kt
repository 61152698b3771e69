package components.layout

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.Dp

@Suppress("UNCHECKED_CAST")
object ComposableSingletonsScrollableColumnKt {
    internal var `lambda-1`: Function4<BoxScope, Dp, Composer, Int, Unit> =
        composableLambdaInstance(-985532741, false, ScrollableColumnLambda1) as Function4<BoxScope, Dp, Composer, Int, Unit>

    internal var `lambda-2`: Function4<BoxScope, Dp, Composer, Int, Unit> =
        composableLambdaInstance(-985532150, false, ScrollableColumnLambda2) as Function4<BoxScope, Dp, Composer, Int, Unit>
}
