/*
 * Exposes a persisted state flow: the saved storage.json, or a default Storage, is read at
 * creation, and every later change is written back.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.Storage
import kotlinx.coroutines.flow.MutableStateFlow

// Small UI state kept between runs.
class StorageManager {
    val storage: MutableStateFlow<Storage> = PersistentStateFlow.load(StandardPaths.file("storage.json")) { Storage() }
}
