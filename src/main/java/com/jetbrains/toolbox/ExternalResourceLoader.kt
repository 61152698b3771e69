/*
 * Declares suspending byte loading by URI, plus session start and end hooks.
 */
package com.jetbrains.toolbox

interface ExternalResourceLoader {
    suspend fun load(uri: String): ByteArray?

    fun startSession()

    fun endSession()
}
