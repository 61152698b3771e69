/*
 * Runs ApplicationManager end to end against the stub feed server that FeedServerRule starts for
 * each test, with the data folder in the rule's temporary folder. manager() writes any settings
 * change first, builds the manager and reads the feed once, so every test starts with the feed's
 * builds known. Tools are then installed, updated, rolled back and removed through the manager,
 * and checked through its state flow and the files on disk. Local server sockets play proxies and
 * slow downloads: recordingProxy keeps the first bytes of each connection, and slowDownload
 * trickles out a response so an install can be caught while it runs.
 */
package com.jetbrains.toolbox

import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.datamodel.LicenseAgreement
import com.jetbrains.toolbox.datamodel.ProxyAuth
import com.jetbrains.toolbox.datamodel.ProxySettings
import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.datamodel.SelfSettings
import org.junit.Rule
import org.junit.Test
import java.io.File
import java.net.ServerSocket
import kotlin.concurrent.thread

class ApplicationManagerTest {
    /**
     * A fresh server and data folder for each test, so no test sees another test's installs or
     * settings.
     */
    @get:Rule
    val server = FeedServerRule()

    /**
     * The change is written before ApplicationManager is built, so the manager starts from the
     * changed settings. The blocking feed read means state already holds the feed's builds when
     * this returns.
     */
    private fun manager(change: (SelfSettings) -> SelfSettings = { it }) =
        ApplicationManager(server.settings().apply { updateSettingsAndWrite(change) }).also { runBlocking { it.checkForUpdates() } }

    /**
     * single throws when notes is not installed locally or is listed twice, so every use also
     * checks that there is exactly one local notes entry.
     */
    private val ApplicationManager.notes get() = state.value.local.single { it.feedItem.applicationType == "notes" }

    @Test
    fun `install, update keeping the previous version, roll back and uninstall a tool`() = runBlocking {
        // Keeping two builds per channel is what lets the update leave a rollback and a downgrade
        // behind.
        val manager = manager { it.copy(channelHistory = 2) }
        manager.installApplication("notes", "100")
        assertEquals("100", manager.notes.feedItem.build)
        assertTrue(File(manager.notes.fullPath, "bin/launcher.sh").isFile)
        // Right after installing 100, the feed's newer 110 is offered as the default update.
        assertEquals("110", manager.notes.defaultUpdate?.feedItem?.build)

        manager.updateApplication("notes", manager.notes.channelId)
        assertEquals("110", manager.notes.feedItem.build)
        assertNull(manager.notes.defaultUpdate)
        assertEquals("100", manager.notes.installRollback?.feedItem?.build)
        assertEquals("100", manager.notes.downgrade?.build)

        // Installing the rollback's own build goes back from 110 to 100.
        manager.installApplication("notes", manager.notes.installRollback!!.feedItem.build)
        assertEquals("100", manager.notes.feedItem.build)

        // Read before uninstalling, because notes throws once the tool is gone.
        val folder = File(manager.notes.fullPath).parentFile
        manager.uninstallApplication("notes", manager.notes.channelId)
        assertTrue(manager.state.value.local.isEmpty())
        assertFalse(folder.exists())
    }

    @Test
    fun `a build with a licence installs only after consent, which carries on with what was asked, here one more instance`() = runBlocking {
        // Flow of this test: 100 is installed, then 110 gets a licence in the feed, and a second
        // install of 110 in a new channel must stop for consent.
        val manager = manager()
        manager.installApplication("notes", "100")
        // The licence is added after the first install, so only the second install meets it.
        manager.feed.value = manager.feed.value.let { feed ->
            feed.copy(items = feed.items.map { if (it.build == "110") it.copy(licenseAgreement = LicenseAgreement("<p>Terms</p>")) else it })
        }
        val asked = mutableListOf<ToolAndItem>()
        manager.askToAcceptLicenseAgreement.subscribe { asked += it }
        // The install stops at the licence prompt, so only build 100 is listed and the prompt is
        // captured in asked.
        manager.installApplication("notes", "110", newChannel = true)
        assertEquals(1, manager.state.value.local.size)
        // Records consent for that licence, then proceed resumes the same install. It ends with
        // 100 and 110 side by side.
        manager.acceptLicenseAgreement(asked.single().item.licenseAgreement)
        asked.single().proceed()
        assertEquals(listOf("100", "110"), manager.state.value.local.map { it.feedItem.build }.sorted())
    }

    @Test
    fun `with the previous version not kept, an update removes the old build`() = runBlocking {
        val manager = manager()
        manager.installApplication("notes", "100")
        // Read before the update, because fullPath then points at the new build.
        val old = File(manager.notes.fullPath)
        manager.updateApplication("notes", manager.notes.channelId)
        assertEquals("110", manager.notes.feedItem.build)
        // With the default history, no rollback is kept and the old build's folder is deleted.
        assertNull(manager.notes.installRollback)
        assertFalse(old.exists())
    }

    @Test
    fun `an update to a build with a licence asks for consent before it installs`() = runBlocking {
        val manager = manager()
        manager.installApplication("notes", "100")
        manager.feed.value = manager.feed.value.let { feed ->
            feed.copy(items = feed.items.map { if (it.build == "110") it.copy(licenseAgreement = LicenseAgreement("<p>Terms</p>")) else it })
        }
        // The feed was changed after the install read it, so the model is refreshed before the
        // update pass uses it.
        manager.refreshModel()
        val asked = mutableListOf<ToolAndItem>()
        manager.askToAcceptLicenseAgreement.subscribe { asked += it }
        manager.updateAllInstalledApplications()
        // The update pass asks instead of installing, so the tool stays at 100 and the build asked
        // about is 110.
        assertEquals("100", manager.notes.feedItem.build)
        assertEquals("110", asked.single().item.build)
    }

    @Test
    fun `with automatic updates a feed read updates the tools, but one that asks first keeps its update as a skipped one`() = runBlocking {
        val manager = manager { it.copy(tools = it.tools.copy(updateAllAutomatically = true)) }
        manager.installApplication("notes", "100")
        // A channel that asks first: the next feed read does not install 110 but moves it from the
        // default update to the skipped one.
        manager.saveChannelSettings("notes", manager.notes.channelId, ChannelSettings(requiresConfirmation = true))
        manager.checkForUpdates()
        assertEquals("100", manager.notes.feedItem.build)
        assertNull(manager.notes.defaultUpdate)
        assertEquals("110", manager.notes.skippedUpdate?.feedItem?.build)
        // Clearing the channel settings lets the next feed read install 110 automatically.
        manager.saveChannelSettings("notes", manager.notes.channelId, ChannelSettings())
        manager.checkForUpdates()
        assertEquals("110", manager.notes.feedItem.build)
    }

    // A local proxy that records the first bytes of each connection it gets, and closes it
    private fun recordingProxy(): Pair<ServerSocket, MutableList<ByteArray>> {
        // Port 0 picks a free port.
        val proxy = ServerSocket(0)
        // Synchronized, because the accept thread adds to the list while the test reads it.
        val seen = java.util.Collections.synchronizedList(mutableListOf<ByteArray>())
        // copyOf trims the buffer to the bytes actually read. Once the socket is closed, accept
        // throws, runCatching swallows it and the loop ends. An end of stream before any byte
        // gives -1, which copyOf rejects, and that connection is skipped.
        thread { while (!proxy.isClosed) runCatching { proxy.accept().use { ByteArray(4096).let { bytes -> seen += bytes.copyOf(it.getInputStream().read(bytes)) } } } }
        return proxy to seen
    }

    @Test
    fun `a SOCKS proxy, and the proxy that a PAC file chooses, carry the feed, and a PAC file that cannot be read means a direct connection`() = runBlocking {
        val (socks, socksSeen) = recordingProxy()
        // The feed read in manager() goes through the SOCKS socket, which records the client's
        // greeting.
        manager { it.copy(proxy = ProxySettings(ProxyType.SOCKS, true, "localhost", socks.localPort)) }
        assertEquals(5, socksSeen.first()[0].toInt()) // the SOCKS version 5 greeting
        val (http, httpSeen) = recordingProxy()
        // The PAC script sends every host except those under example.com to the recording HTTP
        // socket, with DIRECT as the fallback.
        val pac = server.folder.newFile("proxy.pac").apply { writeText("function FindProxyForURL(url, host) { return shExpMatch(host, \"*.example.com\") ? \"DIRECT\" : \"PROXY localhost:${http.localPort}; DIRECT\"; }") }
        manager { it.copy(proxy = ProxySettings(ProxyType.AUTOMATIC, true, pacLocation = pac.toURI().toString())) }
        assertTrue(String(httpSeen.first()).startsWith("GET http://localhost:${server.port}/feed.json"))
        // A PAC location with no file behind it leads to a direct read, so the feed still arrives.
        val direct = manager { it.copy(proxy = ProxySettings(ProxyType.AUTOMATIC, true, pacLocation = File(server.folder.root, "missing.pac").toURI().toString())) }
        assertTrue(direct.feed.value.items.isNotEmpty())
        // A PAC script whose answer names no proxy.
        val empty = server.folder.newFile("empty.pac").apply { writeText("function FindProxyForURL(url, host) { return \"\"; }") }
        val unanswered = manager { it.copy(proxy = ProxySettings(ProxyType.AUTOMATIC, true, pacLocation = empty.toURI().toString())) }
        // The feed is cleared so that the check below shows what this read fetched, not what
        // manager() fetched.
        unanswered.feed.value = Feed()
        unanswered.checkForUpdates()
        assertTrue(unanswered.feed.value.items.isNotEmpty())
        socks.close()
        http.close()
    }

    @Test
    fun `connections made while a slow PAC file is fetched go through its proxy too`() = runBlocking {
        val (http, _) = recordingProxy()
        // Released by the PAC handler each time a fetch of the script begins.
        val fetching = java.util.concurrent.Semaphore(0)
        val pac = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress(0), 0).apply {
            executor = java.util.concurrent.Executors.newCachedThreadPool()
            createContext("/proxy.pac") { exchange ->
                fetching.release()
                // Holds every fetch for a second, so a second check can start while the first is
                // still waiting for the script.
                Thread.sleep(1000)
                val script = "function FindProxyForURL(url, host) { return \"PROXY localhost:${http.localPort}\"; }".toByteArray()
                exchange.sendResponseHeaders(200, script.size.toLong())
                exchange.responseBody.use { it.write(script) }
            }
            start()
        }
        val manager = manager { it.copy(proxy = ProxySettings(ProxyType.AUTOMATIC, true, pacLocation = "http://localhost:${pac.address.port}/proxy.pac")) }
        manager.feed.value = Feed()
        // Drops the permits left by the fetch during manager(), so acquire waits for the fetch
        // started by first.
        fetching.drainPermits()
        val first = async(kotlinx.coroutines.Dispatchers.IO) { manager.checkForUpdates() }
        fetching.acquire()
        // Runs while first is still fetching the PAC file. If it went around the proxy, the feed
        // would fill.
        manager.checkForUpdates()
        first.await()
        // the proxy answers nothing, so a feed read means a connection that went around it
        assertTrue(manager.feed.value.items.isEmpty())
        pac.stop(0)
        http.close()
    }

    @Test
    fun `a detected tool in a folder named like an installed channel is updated in its own folder`() = runBlocking {
        // The detected folder is named release, the same as the channel that the install below
        // creates, so the two could be mixed up.
        val detected = server.folder.newFolder("detected", "release")
        File(detected, "descriptor.properties").writeText("applicationType=notes\nname=Notes\nversion=1.0\nbuild=100\n")
        val manager = manager { it.copy(detectedToolsLocation = detected.parent) }
        manager.installApplication("notes", "110")
        // The detected tool is addressed by its own channel id, and its build must change in
        // place.
        manager.updateApplication("notes", manager.state.value.manual.single().channelId)
        assertEquals("110", manager.state.value.manual.single().feedItem.build)
    }

    @Test
    fun `with the proxy off, its saved credentials are not sent`() = runBlocking {
        val (feed, seen) = recordingProxy()
        // Here the recording socket is the feed server itself, so its first bytes are the feed
        // request exactly as sent with the proxy off.
        manager { it.copy(feedUrl = "http://localhost:${feed.localPort}/feed.json", proxy = ProxySettings(auth = ProxyAuth("user", "secret"))) }
        assertFalse(String(seen.first()).contains("Proxy-Authorization"))
        feed.close()
    }

    @Test
    fun `shell scripts go to the folder that the tools section shows when none is chosen`() = runBlocking {
        // Saved so that the finally block can restore it and later tests see the real home.
        val home = System.getProperty("user.home")
        // ~/.local/bin under the temporary folder, which becomes home below.
        val bin = server.folder.newFolder(".local", "bin")
        System.setProperty("user.home", server.folder.root.path)
        try {
            val manager = manager { it.copy(shellScripts = it.shellScripts.copy(enabled = true)) }
            manager.installApplication("notes", "110")
            // The script is named after the tool and must be executable.
            assertTrue(File(bin, "notes").canExecute())
        } finally {
            System.setProperty("user.home", home)
        }
    }

    @Test
    fun `a cancelled install leaves nothing`() = runBlocking {
        val manager = manager()
        // The download URL of build 100 is redirected to the trickling socket before the install
        // starts.
        val slow = slowDownload(manager, "100")
        // runCatching keeps the cancelled install's failure from failing the test.
        val install = async { runCatching { manager.installApplication("notes", "100") } }
        // Waits up to 10 seconds for the first state in which the install shows progress.
        val installing = withTimeout(10_000) { manager.state.first { state -> state.local.any { it.progress != null } } }
        installing.local.single().progress!!.cancel()
        install.await()
        assertTrue(manager.state.value.local.isEmpty())
        // Neither the state nor the install folder keeps anything of the cancelled install.
        assertFalse(File(manager.installLocation, "notes").exists())
        slow.close()
    }

    @Test
    fun `a detected tool's update in progress shows in its own row only`() = runBlocking {
        val detected = server.folder.newFolder("detected", "notes-old")
        File(detected, "descriptor.properties").writeText("applicationType=notes\nname=Notes\nversion=1.0\nbuild=100\n")
        val manager = manager { it.copy(detectedToolsLocation = detected.parent) }
        val slow = slowDownload(manager, "110")
        // The detected tool's path is its channel id.
        val update = async { runCatching { manager.updateApplication("notes", detected.path) } }
        val updating = withTimeout(10_000) { manager.state.first { state -> state.manual.any { it.progress != null } } }
        // While it runs, the progress belongs to the detected tool's row, and no local entry
        // appears.
        assertTrue(updating.local.isEmpty())
        updating.manual.single().progress!!.cancel()
        update.await()
        slow.close()
    }

    // A download of the given build that sends one byte every 50 ms.
    private fun slowDownload(manager: ApplicationManager, build: String) = ServerSocket(0).also { slow ->
        thread {
            // Serves a single connection: the response promises 100000 bytes but sends 200 bytes
            // 50 ms apart, about 10 seconds, so the download never completes.
            slow.accept().use { socket ->
                val out = socket.getOutputStream()
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".toByteArray())
                // runCatching per byte, so a dropped connection only ends the writes.
                repeat(200) { runCatching { out.write(0); out.flush(); Thread.sleep(50) } }
            }
        }
        // Only the given build's download URL is pointed at this socket.
        manager.feed.value = manager.feed.value.let { feed ->
            feed.copy(items = feed.items.map { if (it.build == build) it.copy(downloadUrl = "http://localhost:${slow.localPort}/a.zip") else it })
        }
    }

    @Test
    fun `a launched tool gets the project and the project joins the projects list`() = runBlocking {
        val manager = manager()
        manager.installApplication("notes", "110")
        val project = server.folder.newFolder("my-project")
        // Opens the project with the notes release channel as the tool.
        manager.openProject(project.path, manager.recentProjectsTool(), emptyList())
        // Polls up to 50 times at 100 ms, about 5 seconds, for the project to be recorded.
        repeat(50) { if (manager.recentProjects().isEmpty()) Thread.sleep(100) }
        // The launched tool's log holds the path it was given.
        assertEquals(project.path, File(manager.configFolder("notes"), "launches.log").readText().trim())
        assertEquals(project.path, manager.recentProjects().single().project.fullPath)
        // The key joins application id and channel id with a slash, the same key as in
        // recentProjectsTool.
        assertEquals("notes/release", manager.recentProjects().single().defaultOpenItemKey)
    }

    /**
     * Open item for the installed notes release channel, keyed notes/release.
     */
    private fun ApplicationManager.recentProjectsTool() =
        com.jetbrains.toolbox.datamodel.OpenItem("notes/release", "notes", notes.channelId, "Notes", null)

    @Test
    fun `disk usage sums old builds and leftovers, and removing leftovers deletes them`() = runBlocking {
        // With history 2, updating from 100 keeps the old build, so old builds use space, and the
        // downloaded archives fill the download cache.
        val manager = manager { it.copy(channelHistory = 2) }
        manager.installApplication("notes", "100")
        manager.updateApplication("notes", "release")
        // A config folder of a tool that is not installed, holding one file of exactly 1000 bytes.
        val leftover = File(server.folder.root, "config/gone").apply { mkdirs(); File(this, "options.xml").writeText("x".repeat(1000)) }
        val diskUsage = ApplicationDiskUsage(manager)
        diskUsage.compute()
        val usage = diskUsage.diskUsage.value
        assertTrue(usage.oldBuildsBytes > 0)
        assertTrue(usage.downloadCacheBytes > 0)
        // The leftover's size is the 1000 bytes written above.
        assertEquals(1000L, usage.leftoverIDEDirectoryInfo.single().directoryInfo?.size)
        diskUsage.removeLeftoverIDEDirs(usage.leftoverIDEDirectoryInfo)
        assertFalse(leftover.exists())
        // The removal also recomputes the usage, which lists no leftovers afterwards.
        assertTrue(diskUsage.diskUsage.value.leftoverIDEDirectoryInfo.isEmpty())
    }
}
