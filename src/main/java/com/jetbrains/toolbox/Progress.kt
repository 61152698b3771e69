/*
 * Tracks one action's progress as two state flows: a fraction clamped to 0..1, and a record
 * holding the title and cancel flags. cancel() only flips flags, so stopping is up to whoever
 * reads isCanceled.
 */
package com.jetbrains.toolbox

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

data class ProgressState(
    val title: String = "",
    val isCancelable: Boolean = true,
    val isCanceled: Boolean = false,
    val type: ActionProgress.ProgressType = ActionProgress.ProgressType.DETERMINATE,
)

// The progress of a running install or update, 0..1, and its cancellation.
class ActionProgress(title: String) {
    enum class ProgressType { HIDDEN, INDETERMINATE, DETERMINATE }

    private val mutableValue = MutableStateFlow(0f)
    private val mutableState = MutableStateFlow(ProgressState(title))

    val value: StateFlow<Float> = mutableValue.asStateFlow()
    val state: StateFlow<ProgressState> = mutableState.asStateFlow()

    fun report(fraction: Float) {
        // For example, 1.3 is stored as 1 and -0.2 as 0.
        mutableValue.value = fraction.coerceIn(0f, 1f)
    }

    fun cancel() {
        // Also clears isCancelable, so a second cancel changes nothing.
        mutableState.value = mutableState.value.copy(isCanceled = true, isCancelable = false)
    }
}
