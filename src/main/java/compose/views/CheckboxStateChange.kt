package compose.views

import androidx.compose.runtime.MutableState

internal class KitchenSinkControls4Lambda11(
    private val `$checkboxState`: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        `$checkboxState`.value = p1
    }
}
