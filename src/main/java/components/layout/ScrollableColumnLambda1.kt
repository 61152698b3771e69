package components.layout

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import compose.components.TopBlinker

internal object ScrollableColumnLambda1 : Function4<BoxScope, Dp, Composer, Int, Unit> {
    @Composable
    override fun invoke(scope: BoxScope, height: Dp, composer: Composer, changed: Int) {
        val skipGroup = skipGroupFlag()
        var dirty = changed
        if ((changed and 0xe) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if ((changed and 0x70) == 0) {
            dirty = dirty or if (composer.changed(height.value)) 32 else 16
        }
        if ((dirty and 0x2db xor 0x92) != 0 || !composer.skipping) {
            // The third blinker parameter keeps its default value
            TopBlinker(scope, height, 0.dp, composer, (0xe and dirty) or (0x70 and dirty), 2)
            if (skipGroup == 0) {
                return
            }
        }
        composer.skipToGroupEnd()
    }
}
