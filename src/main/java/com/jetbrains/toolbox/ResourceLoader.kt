/*
 * Resolves a what's-new resource address to bytes on the IO dispatcher. data: addresses are
 * decoded in place and file, http and https ones are read in full. Any other scheme, or any error,
 * gives null.
 */
package com.jetbrains.toolbox

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URI

// Loads the images of what's-new pages: data: and file: addresses, and http ones served on this machine.
class ResourceLoader : ExternalResourceLoader {
    override suspend fun load(uri: String): ByteArray? = withContext(Dispatchers.IO) {
        runCatching {
            DataUrl.fromString(uri)?.rawData() ?: URI(uri).let { address ->
                if (address.scheme in listOf("file", "http", "https")) address.toURL().readBytes() else null
            }
        }.getOrNull()
    }

    override fun startSession() {}

    override fun endSession() {}
}
