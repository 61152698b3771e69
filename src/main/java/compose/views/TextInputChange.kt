package compose.views

import androidx.compose.runtime.MutableState

internal class KitchenSinkControls6Lambda111(
    private val `$textStateDelegate`: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        `$textStateDelegate`.value = p1
    }
}
