package components.layout

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

@Suppress("UNCHECKED_CAST")
object ComposableSingletonsViewKt {
    internal var `lambda-1`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-985531322, false, ViewLambda1) as Function2<Composer, Int, Unit>

    internal var `lambda-2`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-985530602, false, ViewLambda2) as Function2<Composer, Int, Unit>
}
