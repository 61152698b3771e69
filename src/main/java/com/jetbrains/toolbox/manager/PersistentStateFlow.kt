/*
 * Wraps a MutableStateFlow by delegation and overrides every write path, value, compareAndSet,
 * emit and tryEmit, so each change also reaches the file. Reads and collection go straight to the
 * delegate. The kotlinx update function works through compareAndSet, so its changes persist too.
 */
package com.jetbrains.toolbox.manager

import com.fasterxml.jackson.module.kotlin.readValue
import com.jetbrains.toolbox.json
import kotlinx.coroutines.flow.MutableStateFlow
import org.tinylog.kotlin.Logger
import java.io.File

// A state kept in a JSON file: read at creation, written back on every change.
class PersistentStateFlow<T>(private val file: File, initial: T, private val flow: MutableStateFlow<T> = MutableStateFlow(initial)) :
    MutableStateFlow<T> by flow {

    override var value: T
        get() = flow.value
        set(value) {
            // The flow is set before the file is written, so collectors see the new value even
            // when writing throws.
            flow.value = value
            write(value)
        }

    /**
     * Writes only on a successful swap to a different value, so a no-op update leaves the file
     * alone.
     */
    override fun compareAndSet(expect: T, update: T): Boolean =
        flow.compareAndSet(expect, update).also { if (it && expect != update) write(update) }

    override suspend fun emit(value: T) {
        this.value = value
    }

    override fun tryEmit(value: T): Boolean {
        this.value = value
        return true
    }

    /**
     * Synchronized so that two concurrent writes never interleave in the file.
     */
    @Synchronized
    private fun write(value: T) {
        // Creates the data folder on the first write.
        file.parentFile.mkdirs()
        json.writeValue(file, value)
    }

    companion object {
        /**
         * Reified so that Jackson can read generic types such as a map or a nullable config. A
         * file that exists but fails to parse is logged and replaced by the default, which is
         * written back only on the next change.
         */
        inline fun <reified T> load(file: File, default: () -> T): PersistentStateFlow<T> {
            val initial = if (file.isFile) {
                runCatching { json.readValue<T>(file) }.onFailure { Logger.warn(it) { "Cannot read $file" } }.getOrNull()
            } else null
            return PersistentStateFlow(file, initial ?: default())
        }
    }
}
