/*
 * The state starts as an empty list until the first refresh. Both the background collector and
 * direct callers write to it, so the last finished read wins.
 */
package com.jetbrains.toolbox.manager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch

// A list of projects, read anew from its source on refresh() and whenever the given changes (such as the projects' settings) come.
class ProjectsManager<T>(changes: Flow<Any?> = emptyFlow(), private val source: suspend () -> List<T>) :
    CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    private val mutableState = MutableStateFlow<List<T>>(emptyList())
    val state: StateFlow<List<T>> = mutableState.asStateFlow()

    init {
        // Collects for the manager's lifetime. With the default empty flow it ends at once, and
        // only explicit refresh calls update the list.
        launch { changes.collect { refresh() } }
    }

    suspend fun refresh() {
        // A throwing source leaves the previous list in place. The exception goes to the direct
        // caller, or ends the change collector.
        mutableState.value = source()
    }
}
