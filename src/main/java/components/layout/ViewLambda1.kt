package components.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

internal object ViewLambda1 : Function2<Composer, Int, Unit> {
    @Composable
    override fun invoke(composer: Composer, changed: Int) {
        val keepGroup = keepGroupFlag()
        if ((changed and 0xb xor 2) != 0 || !composer.skipping) {
            // The first spacer parameter keeps its default value
            ViewTopSpacer(false, composer, 0, 1)
            if (keepGroup != 0) {
                return
            }
        }
        composer.skipToGroupEnd()
    }
}
