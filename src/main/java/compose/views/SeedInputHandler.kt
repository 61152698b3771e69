/*
 * Callback that copies each new seed into the shared seed state it holds.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class SeedInputHandler(
    private val seedState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(seed: String) {
        seedState.value = seed
    }
}
