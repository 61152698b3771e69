package compose.views

import androidx.compose.runtime.MutableState

internal class DialogDismissSecondAction(
    private val dialogVisibleState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        KitchenSinkControls4.`access$invoke$lambda$2`(dialogVisibleState, false)
    }
}
