/*
 * Copies each checked value a checkbox reports into the shared MutableState, so the next
 * recomposition shows it.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class CheckboxStateChange(
    private val checkboxState: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
        checkboxState.value = checked
    }
}
