/*
 * Keeps the model of tools that the UI reads. refreshModel rebuilds it from the channel.json files
 * under the install location, the descriptor files in the detection folder, the cached feed and
 * the map of running installs, and nearly every action ends by calling it. Installs go through
 * install: it asks for licence consent, downloads into the cache, unzips into a channel subfolder
 * named by build, and prunes older builds to the kept history. Feed reads and downloads go through
 * connect, which picks a proxy from the settings. The progress map is shared between running
 * installs and model rebuilds and is only touched under its own lock.
 */
package com.jetbrains.toolbox

import com.fasterxml.jackson.module.kotlin.readValue
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.datamodel.IntelliJModel
import com.jetbrains.toolbox.datamodel.LicenseAgreement
import com.jetbrains.toolbox.datamodel.OpenItem
import com.jetbrains.toolbox.datamodel.Project
import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.SettingsModel
import com.jetbrains.toolbox.datamodel.ShellScriptsModel
import com.jetbrains.toolbox.datamodel.ToolOpenItem
import com.jetbrains.toolbox.datamodel.UpdateCandidate
import com.jetbrains.toolbox.datamodel.Version
import com.jetbrains.toolbox.manager.PersistentStateFlow
import com.jetbrains.toolbox.util.fingerprint
import com.jetbrains.toolbox.util.sha256
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.URI
import java.util.Base64
import java.net.HttpURLConnection
import com.github.markusbernhardt.proxy.selector.pac.PacProxySelector
import com.github.markusbernhardt.proxy.selector.pac.UrlPacScriptSource
import java.util.Properties
import java.util.zip.ZipInputStream

// The product feed as the feed server serves it: the tools' builds, the program's own versions and proposed installs.
data class Feed(
    val items: List<RemoteFeedItem> = emptyList(),
    val self: List<RemoteFeedItem> = emptyList(),
    val proposals: List<String> = emptyList(),
)

// One installed channel of a tool: its current build, the older builds kept on disk (newest first) and its settings.
data class InstalledChannel(
    val current: RemoteFeedItem,
    val previous: List<RemoteFeedItem> = emptyList(),
    val settings: ChannelSettings = ChannelSettings(),
)

// The tools: those installed in the install location, those detected elsewhere, and what the product feed offers.
class ApplicationManager(private val settingsManager: SettingsManager) : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.IO) {
    /**
     * Replaced whole by refreshModel; the disk usage measurer collects it and recomputes on each
     * new value.
     */
    private val mutableState = MutableStateFlow(ModelJson())
    val state: StateFlow<ModelJson> = mutableState.asStateFlow()

    private val mutableChecking = MutableStateFlow(false)
    val checkingForUpdates: StateFlow<Boolean> = mutableChecking.asStateFlow()

    /**
     * Loaded at construction, so the first model built in init already sees the last feed read.
     */
    val feed: MutableStateFlow<Feed> = PersistentStateFlow.load(StandardPaths.file("cache/feed.json")) { Feed() }
    /**
     * Fingerprints of the full agreement HTML, so the same text is asked for only once, whatever
     * build carries it.
     */
    private val acceptedLicenses = PersistentStateFlow.load(StandardPaths.file("licenses.json")) { emptySet<String>() }
    /**
     * Running installs by tool and channel. Installs on IO threads write it while refreshModel
     * reads it, hence the synchronized blocks around every use.
     */
    private val progress = mutableMapOf<ApplicationIdAndChannel, ActionProgress>()

    // The proxy that the settings name when it is on (HTTP, SOCKS, or the one the PAC file chooses, a direct connection
    // when the file fails or names none), else the system's; the hosts of the bypass list connect directly. One choice at
    // a time: while a PAC file is fetched, every PAC selector answers a direct connection.
    @Synchronized
    private fun proxyFor(uri: URI): Proxy = settingsManager.settings.value.proxy.let { proxy ->
        when {
            // Bypass entries may be split by comma, semicolon or space, and empty pieces from
            // doubled separators are skipped. An entry must equal the host, ignoring case, or
            // start with a star and match as a suffix: "*.local" matches "repo.local" because the
            // host ends with ".local".
            proxy.enabled && proxy.bypassHosts.split(',', ';', ' ').any { it.isNotEmpty() && (it.equals(uri.host, true) || it.startsWith("*") && uri.host.endsWith(it.drop(1), true)) } -> Proxy.NO_PROXY
            proxy.enabled && proxy.type == ProxyType.HTTP -> Proxy(Proxy.Type.HTTP, InetSocketAddress(proxy.host, proxy.port))
            proxy.enabled && proxy.type == ProxyType.SOCKS -> Proxy(Proxy.Type.SOCKS, InetSocketAddress(proxy.host, proxy.port))
            // A new selector is built for each call; an empty answer from it falls back to a
            // direct connection.
            proxy.enabled && proxy.type == ProxyType.AUTOMATIC -> PacProxySelector(UrlPacScriptSource(proxy.pacLocation)).select(uri).firstOrNull() ?: Proxy.NO_PROXY
            else -> ProxySelector.getDefault().select(uri).first()
        }
    }

    // A connection through the proxy, carrying the proxy's user and password from the settings to an HTTP proxy that is on.
    private fun connect(address: String): HttpURLConnection = URI(address).let { uri ->
        uri.toURL().openConnection(proxyFor(uri)) as HttpURLConnection
    }.apply {
        // The header is added only when the proxy setting is on, the connection reports a proxy in
        // use, and a user name is set.
        settingsManager.settings.value.proxy.takeIf { it.enabled && usingProxy() }?.auth?.takeIf { it.username.isNotEmpty() }?.let {
            // Basic scheme: "user:password" as UTF-8 bytes, Base64-encoded.
            setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString("${it.username}:${it.password}".toByteArray()))
        }
    }

    val askToAcceptLicenseAgreement = Signal<ToolAndItem>()

    /**
     * Read anew on every access, so a changed install location takes effect on the next call; when
     * unset it falls back to the local data folder.
     */
    val installLocation: File get() = File(settingsManager.settings.value.install_location ?: StandardPaths.appLocalDataLocation)
    val downloadCache: File get() = StandardPaths.file("cache/downloads")

    fun configFolder(applicationType: String) = StandardPaths.file("config/$applicationType")

    init {
        // Builds the first model from disk and the persisted feed, with no network access.
        refreshModel()
    }

    suspend fun scheduleApplicationsListRefresh(reason: ModelUpdateReason) = checkForUpdates()

    // Reads the feed from the address in settings and recomputes the model; an unreachable feed leaves the last one read.
    suspend fun checkForUpdates() {
        mutableChecking.value = true
        try {
            // Reading responseCode inside the IO context makes the request happen there rather
            // than on the caller's thread.
            val response = withContext(Dispatchers.IO) { connect(settingsManager.settings.value.feedUrl).apply { responseCode } }
            // 407 means the proxy wants credentials, so the settings are told which proxy asked.
            // Reading the body of such a response throws, so the feed stays as it was.
            if (response.responseCode == 407) {
                settingsManager.settings.value.proxy.let { settingsManager.onProxyCredentialsRequired.fire("${it.host}:${it.port}") }
            }
            // Only a feed that reads and parses replaces the last one.
            feed.value = withContext(Dispatchers.IO) { json.readValue(response.inputStream) }
        } catch (e: Exception) {
            Logger.warn { "Cannot read the feed: $e" }
        } finally {
            // Cleared in finally, so a failed read never leaves the checking flag on.
            mutableChecking.value = false
        }
        // Runs even after a failed read, rebuilding from the feed kept before.
        refreshModel()
        if (settingsManager.settings.value.tools.updateAllAutomatically) updateAllInstalledApplications()
    }

    fun acceptLicenseAgreement(agreement: LicenseAgreement?) {
        // A null agreement, or one without full text, records nothing.
        agreement?.fullHtml?.let { text -> acceptedLicenses.update { it + text.toByteArray().sha256().fingerprint() } }
    }

    private fun licenseAccepted(item: RemoteFeedItem) =
        item.licenseAgreement?.fullHtml?.let { acceptedLicenses.value.contains(it.toByteArray().sha256().fingerprint()) } ?: true

    // Every path that installs a build passes here: a build whose licence is not accepted yet asks for consent instead,
    // handing on the install to carry on with once it is accepted.
    private suspend fun consented(item: RemoteFeedItem, proceed: suspend () -> Unit): Boolean {
        if (licenseAccepted(item)) return true
        // The question carries the tool's remote entry, the build and proceed. The caller stops
        // now, and proceed reruns the whole step after acceptance, when licenseAccepted passes.
        // With no remote entry for the type, no question is fired.
        state.value.remote.firstOrNull { it.feedItem.applicationType == item.applicationType }?.let { askToAcceptLicenseAgreement.fire(ToolAndItem(it, item, proceed)) }
        return false
    }

    // Installs a build of a tool into a new channel, or into the tool's channel when it has one and newChannel is false.
    suspend fun installApplication(applicationType: String, build: String, newChannel: Boolean = false, installedViaLink: Boolean = false) {
        // Only builds that the feed lists can be installed; an unknown type or build does nothing.
        val item = feed.value.items.firstOrNull { it.applicationType == applicationType && it.build == build } ?: return
        val channels = channels(applicationType)
        // Without newChannel the first channel by folder name is reused, since channels sorts by
        // name; a tool with no channel gets a fresh id.
        val channelId = if (newChannel || channels.isEmpty()) nextChannelId(applicationType) else channels.keys.first()
        // Keeps the channel's existing settings. A channel once installed via a link stays so even
        // when this install was not via a link: false || true stays true.
        install(item, channelId, (channels[channelId]?.settings ?: ChannelSettings()).copy(installedViaLink = installedViaLink || channels[channelId]?.settings?.installedViaLink == true))
    }

    // A detected tool is updated in its own folder.
    suspend fun updateApplication(applicationType: String, channelId: String) {
        // Detected tools live in manual, not in local or auto, so a miss here hands over to
        // updateLocalApplication.
        val entry = state.value.local.plus(state.value.auto).firstOrNull { it.feedItem.applicationType == applicationType && it.channelId == channelId }
            ?: return updateLocalApplication(applicationType, channelId)
        // When there is no default update, none being newer or the update being held as skipped
        // because the channel asks first, nothing happens.
        entry.defaultUpdate?.let { install(it.feedItem, channelId) }
    }

    suspend fun updateAllInstalledApplications() {
        (state.value.local + state.value.auto).filter { it.defaultUpdate != null }.forEach { updateApplication(it.feedItem.applicationType, it.channelId) }
    }

    suspend fun downgradeApplication(applicationType: String, channelId: String) {
        // downgrade is the newest feed build older than the current one, as chosen in localEntry.
        state.value.local.plus(state.value.auto).firstOrNull { it.feedItem.applicationType == applicationType && it.channelId == channelId }
            ?.downgrade?.let { install(it, channelId) }
    }

    // Brings a detected tool to the newest build of the feed, in its own folder.
    suspend fun updateLocalApplication(applicationType: String, channelId: String) {
        val entry = state.value.manual.firstOrNull { it.feedItem.applicationType == applicationType && it.channelId == channelId } ?: return
        // This same call is passed as proceed, so accepting the licence restarts it from the
        // lookup.
        val update = entry.defaultUpdate?.feedItem?.takeIf { consented(it) { updateLocalApplication(applicationType, channelId) } } ?: return
        val folder = File(entry.fullPath)
        // Keyed by the folder path as channel id, the same key detectedTools looks progress up by.
        runWithProgress(entry.applicationIdAndChannel, update) { progress ->
            val archive = download(update, progress)
            // The download finishes before the folder is emptied, so a failed download leaves the
            // old build in place; the folder itself is kept and refilled.
            folder.listFiles()?.forEach { it.deleteRecursively() }
            unzip(archive, folder)
        }
        refreshModel()
    }

    // Removes a channel's files; a detected tool's folder is removed where it was found.
    suspend fun uninstallApplication(applicationType: String, channelId: String) {
        state.value.manual.firstOrNull { it.feedItem.applicationType == applicationType && it.channelId == channelId }
            ?.let { File(it.fullPath).deleteRecursively() }
        File(installLocation, "$applicationType/$channelId").deleteRecursively()
        // Removes the tool folder once its last channel is gone; list() is null for a missing
        // folder, so nothing is deleted then.
        File(installLocation, applicationType).takeIf { it.list()?.isEmpty() == true }?.delete()
        refreshModel()
    }

    // A child item is opened by its tool's launcher, which is given the item's id.
    suspend fun activateApplication(applicationType: String, channelId: String, openItem: ApplicationManagerModelRemoteFeedItem? = null) {
        // The item's applicationType is the launcher's single argument; without an item no
        // arguments are passed.
        startApplication(applicationType, channelId, listOfNotNull(openItem?.applicationType))
    }

    // Starts the tool's launcher with the arguments; detected tools are started from their own folder.
    suspend fun startApplication(applicationType: String, channelId: String, args: List<String>) {
        // Searches installed and detected entries alike; launch uses each entry's own fullPath.
        val entry = (state.value.local + state.value.auto + state.value.manual)
            .firstOrNull { it.feedItem.applicationType == applicationType && it.channelId == channelId } ?: return
        launch(entry, args)
    }

    /**
     * Before every start the config folder gets a tool.json with name and version. The disk usage
     * measurer reads it later to label the folder once the tool is gone.
     */
    fun launch(entry: ApplicationManagerModelLocalEntryModel, args: List<String>): Process {
        val config = configFolder(entry.feedItem.applicationType).apply { mkdirs() }
        json.writeValue(File(config, "tool.json"), mapOf("name" to entry.feedItem.name, "version" to entry.feedItem.version))
        val channel = File(installLocation, "${entry.feedItem.applicationType}/${entry.channelId}")
        // Runs bin/launcher.sh under sh from the build folder. Output and errors are merged and
        // discarded, so nothing ever reads from the process.
        return ProcessBuilder(listOf("sh", File(entry.fullPath, "bin/launcher.sh").path) + args)
            .apply {
                environment()["TOOL_CONFIG"] = config.path
                // The options file lives in the channel folder, not the build folder, so it
                // outlasts updates and rollbacks.
                environment()["TOOL_VM_OPTIONS"] = File(channel, "user.vmoptions").path
            }
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .start()
    }

    suspend fun openProject(fullPath: String, openItem: OpenItem, openItems: List<OpenItem>) {
        // The project path is the launcher's only argument, and only the chosen open item's tool
        // is started.
        startApplication(openItem.applicationType, openItem.channelId, listOf(fullPath))
    }


    // Saves the order of the installed tools with their channels.
    suspend fun reorderTools(order: List<ApplicationIdAndChannel>, reason: String) {
        // position becomes the order value that refreshModel sorts installed channels by; ids
        // whose channel has no readable channel.json are skipped.
        order.forEachIndexed { position, id ->
            channels(id.applicationId)[id.channelId]?.let { saveChannel(id.applicationId, id.channelId, it.copy(settings = it.settings.copy(order = position))) }
        }
        refreshModel()
    }

    suspend fun saveChannelSettings(applicationType: String, channelId: String, settings: ChannelSettings) {
        channels(applicationType)[channelId]?.let { saveChannel(applicationType, channelId, it.copy(settings = settings)) }
        // The model is rebuilt before the script is rewritten, because regenerateShellScript finds
        // the entry in the state, and the script name may come from the new settings.
        refreshModel()
        regenerateShellScript("$applicationType-$channelId")
    }

    // Writes the tool's own options: max heap and VM options into user.vmoptions, the data location into tool.properties.
    suspend fun applySettingsModel(applicationType: String, channelId: String, newSettingsModel: SettingsModel) {
        val model = newSettingsModel.intellij ?: return
        val channel = File(installLocation, "$applicationType/$channelId")
        // A bare number is taken as megabytes: "2048" becomes -Xmx2048m, while "2g" stays -Xmx2g.
        val xmx = model.xmx?.let { if (it.all(Char::isDigit)) "-Xmx${it}m" else "-Xmx$it" }
        // Overwrites the whole file with the heap line first and then the custom options. Empty
        // options are dropped, and when both are absent the file holds a single newline.
        File(channel, "user.vmoptions").writeText(listOfNotNull(xmx, model.customVmOptions.trim().ifEmpty { null }).joinToString("\n", postfix = "\n"))
        // Rewrites tool.properties with the single data.location key, which settingsModel reads
        // back.
        Properties().apply { setProperty("data.location", model.dataLocation) }.store(File(channel, "tool.properties").outputStream().buffered(), null)
        refreshModel()
    }

    fun setRunAsAdmin(id: String, channelId: String, runAsAdmin: Boolean) {
        // The id is the type followed by "-" and the channel id; removeSuffix strips that, so
        // "ide-release" with channel "release" gives "ide".
        val type = id.removeSuffix("-$channelId")
        channels(type)[channelId]?.let { saveChannel(type, channelId, it.copy(settings = it.settings.copy(runAsAdmin = runAsAdmin))) }
        refreshModel()
    }

    fun clearDataLocation(id: String) {
        // Deleting tool.properties empties the data location, which settingsModel then reads as
        // "".
        entry(id)?.let { File(installLocation, "${it.feedItem.applicationType}/${it.channelId}/tool.properties").delete() }
        refreshModel()
    }

    // A shell script that starts the tool, in the shell scripts folder, while shell scripts are on.
    fun regenerateShellScript(id: String) {
        val shellScripts = settingsManager.settings.value.shellScripts
        val entry = entry(id) ?: return
        if (!shellScripts.enabled) return
        // An empty location asks the resolver for a folder; when it has none, no script is
        // written.
        val folder = File(shellScripts.location.ifEmpty { OSShellLaunchersPathResolver().resolveShellLinksTargetFolder() ?: return }).apply { mkdirs() }
        File(folder, entry.settings?.shellScript ?: entry.feedItem.applicationType).apply {
            // The launcher path is single-quoted, "$@" passes every argument through, and exec
            // replaces the shell with the launcher.
            writeText("#!/bin/sh\nexec sh '${File(entry.fullPath, "bin/launcher.sh").path}' \"$@\"\n")
            setExecutable(true)
        }
    }

    suspend fun openUserVmOptionsFile(applicationType: String, channelId: String, osIntegration: OSIntegrationManager) {
        val file = File(installLocation, "$applicationType/$channelId/user.vmoptions")
        // Created empty so that the opener has a file to open.
        if (!file.exists()) file.writeText("")
        osIntegration.openPath(file.path)
    }

    // Deletes the older builds kept on disk.
    suspend fun purgeOldVersions(all: Boolean) {
        // For each channel of each tool folder, deletes every kept build's folder by its build
        // name. It then saves the channel with an empty history, so the model offers no rollback.
        installLocation.listFiles()?.forEach { tool ->
            channels(tool.name).forEach { (channelId, channel) ->
                channel.previous.forEach { File(tool, "$channelId/${it.build}").deleteRecursively() }
                saveChannel(tool.name, channelId, channel.copy(previous = emptyList()))
            }
        }
        refreshModel()
    }

    // Moves the installed tools to another folder, behind the modal action screen.
    suspend fun updateToolsInstallLocation(location: String) {
        val target = File(location)
        // Absolute paths are compared, so a relative spelling of the same folder also does
        // nothing.
        if (target.absoluteFile == installLocation.absoluteFile) return
        settingsManager.modalAction(location) {
            val source = installLocation
            // Copy first, then delete, and the setting changes only after both. Until then
            // installLocation keeps pointing at the old folder.
            if (source.isDirectory) {
                source.copyRecursively(target, overwrite = true)
                source.deleteRecursively()
            }
            settingsManager.settings.update { it.copy(install_location = target.path) }
        }
        refreshModel()
    }

    fun openTool(item: ApplicationManagerModelRemoteFeedItem, newChannel: Boolean) {
        // Starts the first installed channel of the tool with no arguments.
        state.value.local.firstOrNull { it.feedItem.applicationType == item.applicationType }?.let { launch(it, emptyList()) }
    }

    // The tool's own settings open inside the tool: the launcher is asked for them.
    fun openResharperSettings(item: ApplicationManagerModelRemoteFeedItem) {
        state.value.local.firstOrNull { it.feedItem.applicationType == item.applicationType }?.let { launch(it, listOf("--settings")) }
    }

    // Projects that the installed tools opened lately, from their recent-projects lists.
    fun recentProjects(): List<ApplicationManagerModelProjectEntry> {
        val settings = settingsManager.settings.value
        val tools = state.value.local + state.value.auto
        // Every installed channel is offered as an open item for every project.
        val openItems = tools.map {
            OpenItem("${it.feedItem.applicationType}/${it.channelId}", it.feedItem.applicationType, it.channelId, it.name, it.feedItem.iconUrl)
        }
        // Insertion-ordered map: a path listed by several tools is credited to the first tool that
        // listed it, and lines keep their file order.
        val opened = linkedMapOf<String, String>()
        tools.forEach { tool ->
            File(configFolder(tool.feedItem.applicationType), "recentProjects.txt").takeIf { it.isFile }?.readLines()?.filter { it.isNotBlank() }
                ?.forEach { opened.putIfAbsent(it, "${tool.feedItem.applicationType}/${tool.channelId}") }
        }
        // Hidden projects are left out. Favourites come first, and the sort is stable, so the
        // others keep their order from the lists.
        return opened.filter { settings.projects[it.key]?.hidden != true }.map { (path, openedBy) ->
            val projectSettings = settings.projects[path]
            val chosen = projectSettings?.defaultOpenItem?.let { "${it.applicationId}/${it.channelId}" }
            val file = File(path)
            // The home folder is shown as "~": "/home/u/work/app" becomes "~/work/app". A chosen
            // default that still names an installed channel wins; otherwise the tool that listed
            // the project is the default.
            ApplicationManagerModelProjectEntry(
                key = path,
                project = Project(file.name, path.replace(System.getProperty("user.home"), "~"), path, projectSettings?.favorite == true),
                openItems = openItems,
                defaultOpenItemKey = chosen?.takeIf { key -> openItems.any { it.key == key } } ?: openedBy,
            )
        }.sortedByDescending { it.project.favorite }
    }

    private suspend fun install(item: RemoteFeedItem, channelId: String, settings: ChannelSettings? = null) {
        // Without consent the install stops here; proceed reruns it with the same arguments.
        if (!consented(item) { install(item, channelId, settings) }) return
        val channelFolder = File(installLocation, "${item.applicationType}/$channelId")
        val old = channels(item.applicationType)[channelId]
        // Online items have no files. A build folder already present, as in a rollback to a kept
        // build, is reused without downloading.
        if (!item.online && !File(channelFolder, item.build).isDirectory) {
            runWithProgress(ApplicationIdAndChannel(item.applicationType, channelId), item) { progress ->
                unzip(download(item, progress), File(channelFolder, item.build))
            }
        }
        val kept = (settingsManager.settings.value.channelHistory - 1).coerceAtLeast(0) // the current build counts as one
        // The old current build comes first, then its history, newest first; the build being
        // installed is dropped so a rollback does not list itself. With current 3, previous [2,
        // 1], installing 4 and channelHistory 2: previous is [3, 2, 1], kept is 1, so 3 stays and
        // 2 and 1 are deleted.
        val previous = (listOfNotNull(old?.current) + old?.previous.orEmpty()).filter { it.build != item.build }
        previous.drop(kept).forEach { File(channelFolder, it.build).deleteRecursively() }
        // Settings are the given ones, else the channel's own, else defaults.
        saveChannel(item.applicationType, channelId, InstalledChannel(item, previous.take(kept), settings ?: old?.settings ?: ChannelSettings()))
        refreshModel()
        regenerateShellScript("${item.applicationType}-$channelId")
    }

    // Shows a progress on the tool's row while the work runs; a cancelled install leaves nothing behind.
    private suspend fun runWithProgress(id: ApplicationIdAndChannel, item: RemoteFeedItem, work: suspend (ActionProgress) -> Unit) {
        val actionProgress = ActionProgress(item.presentableFullNameAndVersionAndBuild)
        synchronized(progress) { progress[id] = actionProgress }
        // Registering and refreshing before the work makes the row appear, including the
        // installing entry for a channel not yet on disk.
        refreshModel()
        try {
            work(actionProgress)
        } catch (e: Exception) {
            // On failure or cancellation the build folder is removed, then the channel and tool
            // folders if that left them empty. The rethrow stops install before it saves the
            // channel.
            File(installLocation, "${id.applicationId}/${id.channelId}/${item.build}").deleteRecursively()
            File(installLocation, "${id.applicationId}/${id.channelId}").takeIf { it.list()?.isEmpty() == true }?.delete()
            File(installLocation, id.applicationId).takeIf { it.list()?.isEmpty() == true }?.delete()
            // A cancellation is not logged.
            if (e !is CancellationException) Logger.warn { "Cannot install ${item.presentableFullNameAndVersionAndBuild}: $e" }
            throw e
        } finally {
            synchronized(progress) { progress.remove(id) }
            refreshModel()
        }
    }

    // Downloads the build's archive into the download cache, reporting progress and stopping when cancelled.
    suspend fun download(item: RemoteFeedItem, actionProgress: ActionProgress? = null): File = withContext(Dispatchers.IO) {
        // Named by type and build, so any channel reuses a cached archive; a file already there is
        // returned without downloading.
        val target = File(downloadCache, "${item.applicationType}-${item.build}.zip")
        if (target.isFile) return@withContext target
        downloadCache.mkdirs()
        // Written to a .part file and renamed only when complete, so the final name never holds a
        // partial archive.
        val partial = File(target.path + ".part")
        try {
            val response = connect(item.downloadUrl)
            if (response.responseCode != 200) throw IllegalStateException("HTTP ${response.responseCode} for ${item.downloadUrl}")
            response.inputStream.use { input ->
                partial.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var total = 0L
                    while (true) {
                        // Checked between reads; throwing CancellationException lets
                        // runWithProgress skip logging.
                        if (actionProgress?.state?.value?.isCanceled == true) throw CancellationException("Cancelled")
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        total += read
                        // Reports the fraction of the declared size: 4 MiB read of 16 MiB reports
                        // 0.25. A size of 0 reports nothing.
                        if (item.downloadSize > 0) actionProgress?.report(total.toFloat() / item.downloadSize)
                    }
                }
            }
            partial.renameTo(target)
            target
        } finally {
            // After a successful rename the .part file is gone, so this only removes a partial
            // file left by a failure.
            partial.delete()
        }
    }

    private fun unzip(archive: File, folder: File) {
        folder.mkdirs()
        // Directory entries are skipped; each file's parent folders are created from its own path
        // instead.
        ZipInputStream(archive.inputStream().buffered()).use { zip ->
            generateSequence { zip.nextEntry }.filter { !it.isDirectory }.forEach { entry ->
                val file = File(folder, entry.name)
                file.parentFile.mkdirs()
                file.outputStream().use { zip.copyTo(it) }
            }
        }
    }

    /**
     * Only subfolders with a channel.json count, and unreadable ones are skipped. The folders are
     * sorted by name and toMap keeps that order, so the first key is the alphabetically first
     * channel.
     */
    private fun channels(applicationType: String): Map<String, InstalledChannel> =
        File(installLocation, applicationType).listFiles { file -> File(file, "channel.json").isFile }.orEmpty().sortedBy { it.name }
            .mapNotNull { folder -> runCatching { folder.name to json.readValue<InstalledChannel>(File(folder, "channel.json")) }.getOrNull() }
            .toMap()

    private fun saveChannel(applicationType: String, channelId: String, channel: InstalledChannel) {
        val folder = File(installLocation, "$applicationType/$channelId").apply { mkdirs() }
        json.writeValue(File(folder, "channel.json"), channel)
    }

    private fun nextChannelId(applicationType: String): String {
        val taken = channels(applicationType).keys
        // First free id of release, release-2, release-3 and so on: with release and release-2
        // taken it gives release-3.
        return generateSequence(1) { it + 1 }.map { if (it == 1) "release" else "release-$it" }.first { it !in taken }
    }

    private fun entry(id: String) = (state.value.local + state.value.auto).firstOrNull { it.id == id }

    /**
     * Version decides first, and build breaks a tie.
     */
    private fun newer(a: RemoteFeedItem, b: RemoteFeedItem) =
        compareValuesBy(a, b, { Version(it.version) }, { Version(it.build) }) > 0

    // Recomputes the model from the install location, the detected tools' folder and the feed.
    fun refreshModel() {
        val feed = feed.value
        val byType = feed.items.groupBy { it.applicationType }
        // Channels without an order sort as 0, and the stable sort keeps name order among equals.
        val installed = installLocation.listFiles { file -> file.isDirectory }.orEmpty().flatMap { tool ->
            channels(tool.name).map { (channelId, channel) -> localEntry(channelId, channel, byType[tool.name].orEmpty()) }
        }.sortedBy { it.settings?.order ?: 0 }
        val detected = detectedTools(byType)
        // Copied under the lock, so the rest of the rebuild runs without holding it.
        val installing = synchronized(progress) { progress.toMap() }
            .filter { (id, _) -> (installed + detected).none { it.applicationIdAndChannel == id } }
            .mapNotNull { (id, actionProgress) ->
                byType[id.applicationId]?.maxWithOrNull { a, b -> if (newer(a, b)) 1 else -1 }?.let {
                    // A running install whose channel is neither installed nor detected yet shows
                    // as a not-installed row with the newest feed build of the tool.
                    ApplicationManagerModelLocalEntryModel(ApplicationManagerModelRemoteFeedItem.fromFeedItem(it), id.channelId, isInstalled = false, progress = actionProgress)
                }
            }
        val installedTypes = installed.map { it.feedItem.applicationType }.toSet()
        // Online tools go to online; the rest split by installedViaLink into auto and local, and
        // installing rows join local.
        mutableState.value = ModelJson(
            local = installed.filter { !it.feedItem.isOnlineTool(feed) && it.settings?.installedViaLink != true } + installing,
            auto = installed.filter { !it.feedItem.isOnlineTool(feed) && it.settings?.installedViaLink == true },
            manual = detected,
            online = installed.filter { it.feedItem.isOnlineTool(feed) },
            remote = byType.map { (type, items) ->
                val sorted = items.sortedWith { a, b -> if (newer(a, b)) -1 else if (newer(b, a)) 1 else 0 }
                // Items are sorted newest first, and the tool counts as online by its newest
                // build's flag.
                ApplicationManagerModelRemoteEntryModel(
                    ApplicationManagerModelRemoteFeedItem.fromFeedItem(sorted.first()), sorted,
                    if (type in installedTypes) installed.filter { it.feedItem.applicationType == type }.map { it.feedItem.build } else emptyList(),
                    sorted.first().online,
                )
            },
        )
    }

    private fun ApplicationManagerModelRemoteFeedItem.isOnlineTool(feed: Feed) =
        feed.items.any { it.applicationType == applicationType && it.online }

    private fun localEntry(channelId: String, channel: InstalledChannel, versions: List<RemoteFeedItem>): ApplicationManagerModelLocalEntryModel {
        val current = channel.current
        val folder = File(installLocation, "${current.applicationType}/$channelId")
        // The update is the newest feed build that is newer than the current one.
        val update = versions.filter { newer(it, current) }.maxWithOrNull { a, b -> if (newer(a, b)) 1 else -1 }?.let { UpdateCandidate(it) }
        val asks = channel.settings.requiresConfirmation // a tool that asks before updating keeps its update as a skipped one
        // Online builds have no folder and so no path, which the disk usage measurer skips. The
        // rollback is the head of the history that install writes newest first. The downgrade is
        // the newest feed build older than the current one.
        return ApplicationManagerModelLocalEntryModel(
            feedItem = ApplicationManagerModelRemoteFeedItem.fromFeedItem(current),
            channelId = channelId,
            name = channel.settings.customName ?: current.name,
            installLocationUri = if (current.online) null else File(folder, current.build).path,
            progress = synchronized(progress) { progress[ApplicationIdAndChannel(current.applicationType, channelId)] },
            defaultUpdate = update.takeUnless { asks },
            installRollback = channel.previous.firstOrNull()?.let { UpdateCandidate(it) },
            skippedUpdate = update.takeIf { asks },
            downgrade = versions.filter { newer(current, it) }.maxWithOrNull { a, b -> if (newer(a, b)) 1 else -1 },
            settings = channel.settings,
            openItems = current.openItems.map { ToolOpenItem(ApplicationManagerModelRemoteFeedItem.fromFeedItem(it)) },
            settingsModel = settingsModel(File(folder, current.build), folder),
        )
    }

    private fun settingsModel(build: File, channel: File): SettingsModel {
        // A build folder's grandparent is the tool folder (tool/channel/build), so its name is the
        // tool type; this model exists only while shell scripts are on.
        val shellScripts = ShellScriptsModel(build.parentFile.parentFile.name).takeIf { settingsManager.settings.value.shellScripts.enabled }
        // Without the build's bin/tool.vmoptions there are no tool options to show.
        val defaults = File(build, "bin/tool.vmoptions").takeIf { it.isFile } ?: return SettingsModel(shellScripts = shellScripts)
        val user = File(channel, "user.vmoptions").takeIf { it.isFile }?.readLines().orEmpty().filter { it.isNotBlank() }
        val properties = Properties().apply { File(channel, "tool.properties").takeIf { it.isFile }?.inputStream()?.use { load(it) } }
        // The heap comes from the first -Xmx line without its prefix, so "-Xmx2048m" gives
        // "2048m"; every other non-blank line becomes the custom options.
        return SettingsModel(
            intellij = IntelliJModel(
                xmx = user.firstOrNull { it.startsWith("-Xmx") }?.removePrefix("-Xmx"),
                defaultXmx = defaults.readLines().firstOrNull { it.startsWith("-Xmx") }?.removePrefix("-Xmx") ?: "",
                customVmOptions = user.filter { !it.startsWith("-Xmx") }.joinToString("\n"),
                dataLocation = properties.getProperty("data.location", ""),
            ),
            shellScripts = shellScripts,
        )
    }

    // Tool folders in the folder that settings name for detection, which this program did not install. A detected tool's
    // channel id is its folder's path, which no installed channel (a folder's name) can have.
    private fun detectedTools(byType: Map<String, List<RemoteFeedItem>>): List<ApplicationManagerModelLocalEntryModel> {
        // No detection folder set means no detected tools.
        val folder = settingsManager.settings.value.detectedToolsLocation?.let(::File) ?: return emptyList()
        return folder.listFiles { file -> File(file, "descriptor.properties").isFile }.orEmpty().sortedBy { it.name }.map { tool ->
            val p = Properties().apply { File(tool, "descriptor.properties").inputStream().use { load(it) } }
            // Missing keys fall back to the folder name for type and name, and to "" for version
            // and build.
            val item = RemoteFeedItem(p.getProperty("applicationType", tool.name), p.getProperty("name", tool.name), p.getProperty("version", ""), p.getProperty("build", ""))
            val update = byType[item.applicationType].orEmpty().filter { newer(it, item) }.maxWithOrNull { a, b -> if (newer(a, b)) 1 else -1 }
            // The folder path serves as both channel id and install location.
            ApplicationManagerModelLocalEntryModel(
                ApplicationManagerModelRemoteFeedItem.fromFeedItem(item), tool.path, installLocationUri = tool.path, isDetected = true,
                progress = synchronized(progress) { progress[ApplicationIdAndChannel(item.applicationType, tool.path)] },
                defaultUpdate = update?.let { UpdateCandidate(it) },
            )
        }
    }
}
