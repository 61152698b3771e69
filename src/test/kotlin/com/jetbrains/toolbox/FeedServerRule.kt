/*
 * JUnit rule that, before each test, gives the test its own data folder and a stub feed server
 * process on a free port, and destroys both afterwards. settings() returns a SettingsManager
 * already pointed at that server, so it must only be called after before() has run.
 */
package com.jetbrains.toolbox

import org.junit.rules.ExternalResource
import org.junit.rules.TemporaryFolder
import java.net.ServerSocket
import java.net.Socket

// The stub feed server on a free port, and a data folder of the test's own whose settings point at that server.
class FeedServerRule : ExternalResource() {
    val folder = TemporaryFolder()
    /**
     * Set by before() to the server's port.
     */
    var port = 0
    private lateinit var server: Process

    override fun before() {
        folder.create()
        // Managers created during the test read and write under the temporary folder.
        System.setProperty("app.data", folder.root.path)
        System.setProperty("app.opener", "true")
        // The port is found by binding port 0 and reading it before the socket closes.
        port = ServerSocket(0).use { it.localPort }
        // Runs the stub server from its Java source file, with its output in the test's console.
        server = ProcessBuilder("java", "stubs/FeedServer.java", "$port", "stubs").inheritIO().start()
        // Waits up to 100 times at 100 ms, about 10 seconds, for the server to accept a
        // connection.
        repeat(100) {
            if (runCatching { Socket("localhost", port).close() }.isSuccess) return
            Thread.sleep(100)
        }
        error("The feed server did not start")
    }

    override fun after() {
        server.destroy()
        folder.delete()
    }

    /**
     * Every call builds a new SettingsManager, which reads the settings on disk and writes the
     * feed URL back.
     */
    fun settings() = SettingsManager().apply {
        updateSettingsAndWrite { it.copy(feedUrl = "http://localhost:$port/feed.json") }
    }
}
