package components.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

internal object ViewLambda2 : Function2<Composer, Int, Unit> {
    @Composable
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0xb xor 2) == 0 && composer.skipping) {
            composer.skipToGroupEnd()
        }
    }
}
