/*
 * Composable factories keep one ResettableState across recompositions, bound to the composition's
 * coroutine scope so pending resets die with it; the keyed overload rebuilds the state whenever
 * key changes.
 */
@file:JvmName("ResettableStateKt")

package compose.components.decorations

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

@Composable
fun <T> rememberResettableState(
    initialValue: T,
    timeout: Long = RESETTABLE_STATE_TIMEOUT,
    onReset: (() -> Unit)? = null
): MutableState<T> {
    val scope = rememberCoroutineScope()
    // Timeout and onReset are captured once, so later arguments are ignored.
    return remember { ResettableState(initialValue, scope, timeout, onReset) }
}

@Composable
fun <T> rememberResettableState(
    key: Any?,
    initialValue: T,
    timeout: Long = RESETTABLE_STATE_TIMEOUT,
    onReset: (() -> Unit)? = null
): MutableState<T> {
    val scope = rememberCoroutineScope()
    return remember(key) { ResettableState(initialValue, scope, timeout, onReset) }
}

/**
 * Default timeout in milliseconds.
 */
const val RESETTABLE_STATE_TIMEOUT = 3_000L
