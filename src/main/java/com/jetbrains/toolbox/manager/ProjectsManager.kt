package com.jetbrains.toolbox.manager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// A list of projects, read anew from its source on refresh().
class ProjectsManager<T>(private val source: suspend () -> List<T>) {
    private val mutableState = MutableStateFlow<List<T>>(emptyList())
    val state: StateFlow<List<T>> = mutableState.asStateFlow()

    suspend fun refresh() {
        mutableState.value = source()
    }
}
