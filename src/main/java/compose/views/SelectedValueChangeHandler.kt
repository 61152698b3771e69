package compose.views

import androidx.compose.runtime.MutableState

// Stores each new selection in the selected-value state
internal class SelectedValueChangeHandler(
    private val selectedValueStateDelegate: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(value: String) {
        selectedValueStateDelegate.value = value
    }
}
