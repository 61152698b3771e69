/*
 * Wraps a Compose snapshot state so every write runs as a coroutine in the given scope. That
 * coroutine stores the value, waits, restores the initial value and calls the callback.
 */
package compose.components.decorations

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A [MutableState] that returns to [initialValue] [timeout] milliseconds after each assignment,
 * then calls [onReset]. A new assignment cancels any pending reset.
 */
class ResettableState<T>(
    private val initialValue: T,
    private val scope: CoroutineScope,
    private val timeout: Long,
    private val onReset: (() -> Unit)? = null
) : MutableState<T> {
    private val _state: MutableState<T> = mutableStateOf(initialValue)
    private var _job: Job? = null

    override var value: T
        get() = _state.value
        set(tempValue) {
            // Cancelling first leaves only the newest assignment's timer alive; otherwise an older
            // delay could reset a newer value early.
            _job?.cancel()
            _job = scope.launch {
                _state.value = tempValue
                delay(timeout)
                _state.value = initialValue
                onReset?.invoke()
            }
        }

    override fun component1(): T = value

    /**
     * Writes through the destructured setter also schedule the reset.
     */
    override fun component2(): (T) -> Unit = { tempValue: T -> value = tempValue }
}
