/*
 * Callback that copies each new name into the shared name state it holds.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class NameInputHandler(
    private val nameState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(name: String) {
        nameState.value = name
    }
}
