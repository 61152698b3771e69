/*
 * Hands every address, file or folder to one external opener command. The command starts as a
 * child process that is never waited for, and its output is discarded. A failure to start is only
 * logged. Compose's link handling is routed here through UriHandler, and clipboard writes go
 * through AWT with the same log-and-continue rule.
 */
package com.jetbrains.toolbox

import androidx.compose.ui.platform.UriHandler
import org.tinylog.kotlin.Logger
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import java.io.File

// The desktop: opening addresses and folders goes through its opener (xdg-open, or the command in system property "app.opener").
class OSIntegrationManager : UriHandler {
    /**
     * Read on every call, so changing the property at run time takes effect on the next open.
     */
    private val opener: String get() = System.getProperty("app.opener", "xdg-open")

    val fileManagerName: String = "Files"

    // Fired when the desktop (the tray) asks for the settings.
    val openSettingsRequested = Signal<Unit>()

    fun openUrl(url: String) = open(url)

    // Every link's address opens here (AWT's browse is not supported on Linux desktops)
    override fun openUri(uri: String) = openUrl(uri)

    fun openPath(path: String) = open(path)

    /**
     * A directory opens as itself. A file opens its parent folder, and a bare name with no parent
     * is passed on as it is.
     */
    fun showInFileManager(path: String) = open(File(path).let { if (it.isDirectory) it else it.parentFile ?: it }.path)

    fun open(target: String) {
        runCatching { ProcessBuilder(opener, target).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start() }
            .onFailure { Logger.warn { "Cannot open $target: $it" } }
    }

    fun setToClipboard(text: String) {
        runCatching { Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(text), null) }
            .onFailure { Logger.warn { "No clipboard: $it" } }
    }

    // The desktop's own proxy settings have no common opener on Linux.
    fun openSystemProxySettings() = Logger.info { "The system proxy settings are the desktop's own" }

    /**
     * The whole logs folder in the data folder is opened, not one file in it.
     */
    suspend fun openLogFile() = open(StandardPaths.file("logs").path)

    // Shows the tool's log folder; false when it has none.
    suspend fun locateToolLogFile(logsDirectory: File): Boolean {
        if (!logsDirectory.isDirectory) return false
        open(logsDirectory.path)
        return true
    }
}
