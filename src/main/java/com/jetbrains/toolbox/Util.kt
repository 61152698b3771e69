/*
 * Gathers shared helpers: the JSON mapper, data-folder paths, text and data:-address parsing,
 * byte-size formatting and process exit. StandardPaths resolves the data folder on every access,
 * so a property set at run time redirects all later file() calls. The mapper ignores unknown
 * fields, so files that carry extra fields still load.
 */
package com.jetbrains.toolbox

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.jetbrains.toolbox.manager.StatisticsManager
import java.io.File
import java.util.Base64
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The one JSON mapper for every file the program reads and writes.
val json: ObjectMapper = jacksonObjectMapper()
    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    .enable(SerializationFeature.INDENT_OUTPUT)

// Where the program keeps its data: the folder in system property "app.data" or variable APP_DATA, else one under the home.
object StandardPaths {
    val dataFolder: File
        get() = File(System.getProperty("app.data") ?: System.getenv("APP_DATA") ?: "${System.getProperty("user.home")}/.local/share/tools-manager")

    val appLocalDataLocation: String get() = File(dataFolder, "apps").path

    fun file(name: String) = File(dataFolder, name)
}

// The folder on the PATH where shell launchers go by default, if the user has one.
class OSShellLaunchersPathResolver {
    /**
     * Null when ~/.local/bin is not an existing folder; the folder is not created.
     */
    fun resolveShellLinksTargetFolder(): String? =
        File(System.getProperty("user.home"), ".local/bin").takeIf { it.isDirectory }?.path
}

// Two texts packed into one, split at the first line break.
class Strings(val first: String?, val second: String?) {
    companion object {
        fun split(text: String?): Strings {
            if (text == null) return Strings(null, null)
            // For example, "Title\nBody" gives Title and Body, "Title" alone gives Title and null,
            // and null gives two nulls. Only the first break splits; later breaks stay in second.
            val at = text.indexOf('\n')
            return if (at < 0) Strings(text, null) else Strings(text.substring(0, at), text.substring(at + 1))
        }
    }
}

// A data: address (RFC 2397).
class DataUrl(val mediaType: String, private val base64: Boolean, private val data: String) {
    /**
     * Data that is not base64 is percent-decoded as UTF-8, then turned back into UTF-8 bytes.
     */
    fun rawData(): ByteArray = if (base64) Base64.getDecoder().decode(data) else java.net.URLDecoder.decode(data, Charsets.UTF_8).toByteArray()

    companion object {
        fun fromString(url: String): DataUrl? {
            if (!url.startsWith("data:")) return null
            // A missing comma, where indexOf returns -1, gives null.
            val comma = url.indexOf(',').takeIf { it > 0 } ?: return null
            // Splits the part between "data:" and the comma. For example,
            // "data:image/png;base64,xyz" gives media type image/png, base64 true and data xyz.
            val meta = url.substring(5, comma).split(';')
            // An empty media type falls back to text/plain. base64 is recognised only as a
            // parameter after the type.
            return DataUrl(meta[0].ifEmpty { "text/plain" }, "base64" in meta.drop(1), url.substring(comma + 1))
        }
    }
}

fun humanFileSize(bytes: Long, decimals: Int = 1): String {
    // For example, 1023 gives "1023 B" and 1536 gives "1.5 KB", because 1536 / 1024 = 1.5.
    if (bytes < 1024) return "$bytes B"
    var value = bytes.toDouble()
    var unit = 0
    // The cap at unit 4 keeps anything beyond terabytes counted in TB.
    while (value >= 1024 && unit < 4) {
        value /= 1024
        unit++
    }
    // Locale.ROOT keeps the decimal separator a dot whatever the user's locale.
    return "%.${decimals}f %s".format(java.util.Locale.ROOT, value, listOf("B", "KB", "MB", "GB", "TB")[unit])
}

/**
 * The separate JVM name avoids a clash with the top-level function, which has the same JVM
 * signature.
 */
@JvmName("humanFileSizeOf")
fun Long.humanFileSize(decimals: Int = 1): String = humanFileSize(this, decimals)

// Flushes the statistics and ends the process, off the event thread, for which removing the tray icon at exit waits.
suspend fun exitGracefully(statisticsManager: StatisticsManager) {
    statisticsManager.shutdown()
    withContext(Dispatchers.IO) { exitProcess(0) }
}
