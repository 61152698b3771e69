/*
 * Defines the data that the product feed and the tool lists exchange. RemoteFeedItem is the full
 * feed record, with a default on every field, so partial JSON still maps.
 * ApplicationManagerModelRemoteFeedItem is the slice the lists show, built by fromFeedItem and
 * carried by both installed entries and offered tools. Local entries add the channel, install
 * location, progress and offered update candidates, and their id joins application type and
 * channel. The settings models are changed by copying, except IntelliJModel.xmx, which is a var.
 */
package com.jetbrains.toolbox.datamodel

import com.fasterxml.jackson.annotation.JsonIgnore
import com.jetbrains.toolbox.ActionProgress
import java.io.File

/**
 * Identifies one installed channel of a tool; equal pairs mean the same channel.
 */
data class ApplicationIdAndChannel(val applicationId: String, val channelId: String)

data class Vendor(val name: String = "")

data class WhatsNewLink(val text: String = "", val url: String = "")

data class WhatsNew(val fullHtml: String? = null, val link: WhatsNewLink? = null)

data class LicenseAgreement(val fullHtml: String? = null)

// One build of a tool, as the product feed serves it.
data class RemoteFeedItem(
    val applicationType: String = "",
    val name: String = "",
    val version: String = "",
    val build: String = "",
    val iconUrl: String? = null,
    val released: String = "",
    val expires: String = "",
    val description: String = "",
    val homeUrl: String = "",
    val online: Boolean = false,
    val vendor: Vendor? = null,
    val whatsNew: WhatsNew? = null,
    val downloadSize: Long = 0,
    val downloadUrl: String = "",
    val licenseAgreement: LicenseAgreement? = null,
    val productOverview: ProductOverview? = null,
    val openItems: List<RemoteFeedItem> = emptyList(),
) {
    /**
     * Kept out of JSON because it is derived. For example, name Tool, version 1.0 and build 100
     * give "Tool 1.0 (100)".
     */
    @get:JsonIgnore
    val presentableFullNameAndVersionAndBuild: String get() = "$name $version ($build)"
}

data class ProductOverview(
    val htmlDescription: String = "",
    val additionalLinks: List<ApplicationManagerModelAdditionalLink> = emptyList(),
)

data class ApplicationManagerModelAdditionalLink(val type: String = "", val name: String = "", val link: String = "")

// The part of a feed item that the tool lists show.
data class ApplicationManagerModelRemoteFeedItem(
    val applicationType: String,
    val name: String,
    val version: String,
    val build: String,
    val homeUrl: String,
    val description: String,
    val iconUrl: String?,
    val released: String,
    val expires: String,
    val vendor: Vendor?,
    val whatsNew: WhatsNew?,
    val productOverview: ProductOverview?,
    val intelliJPlatform: Any? = null,
) {
    val nameAndVersion: String get() = "$name $version"

    companion object {
        /**
         * Copies twelve fields by position, so the argument order must follow the constructor;
         * intelliJPlatform stays null.
         */
        fun fromFeedItem(item: RemoteFeedItem) = ApplicationManagerModelRemoteFeedItem(
            item.applicationType, item.name, item.version, item.build, item.homeUrl, item.description, item.iconUrl,
            item.released, item.expires, item.vendor, item.whatsNew, item.productOverview,
        )
    }
}

// An offered build: an update, a rollback or a skipped update.
data class UpdateCandidate(val feedItem: RemoteFeedItem)

/**
 * LICENSED is what License uses when the feed gives no status.
 */
enum class LicenseState { LICENSED, EXPIRED, NO_LICENSE }

data class License(val status: LicenseState = LicenseState.LICENSED)

data class Filter(val quality: Quality? = null)

data class Quality(val name: String = "")

data class ChannelSettings(
    val customName: String? = null,
    val requiresConfirmation: Boolean = false,
    val shellScript: String? = null,
    val installedViaLink: Boolean = false,
    val runAsAdmin: Boolean? = null,
    val filter: Filter? = null,
    val order: Int = 0,
)

/**
 * xmx is a var, so resetCustomMaxHeap changes this instance in place, while copies made earlier
 * keep their value.
 */
data class IntelliJModel(
    var xmx: String? = null,
    val defaultXmx: String = "750m",
    val customVmOptions: String = "",
    val dataLocation: String = "",
) {
    // Drops the custom max heap; true once the default one is in force.
    fun resetCustomMaxHeap(): Boolean {
        xmx = null
        return true
    }
}

data class ShellScriptsModel(val shellScriptDefaultName: String = "")

data class SettingsModel(
    val intellij: IntelliJModel? = null,
    val resharper: Any? = null,
    val shellScripts: ShellScriptsModel? = null,
) {
    /**
     * Copies the settings with the IntelliJ options overridden. An empty customVmOptions keeps the
     * old text, and a null dataLocation keeps the old location. With no intellij model, the copy
     * equals the original.
     */
    fun duplicate(customVmOptions: String = "", dataLocation: String? = null) = copy(
        intellij = intellij?.copy(
            customVmOptions = customVmOptions.ifEmpty { intellij.customVmOptions },
            dataLocation = dataLocation ?: intellij.dataLocation,
        )
    )
}

data class ToolOpenItem(val feedItem: ApplicationManagerModelRemoteFeedItem, val isPrivate: Boolean = false)

// An installed (or detected, or online) channel of a tool.
data class ApplicationManagerModelLocalEntryModel(
    val feedItem: ApplicationManagerModelRemoteFeedItem,
    val channelId: String,
    val name: String = feedItem.name,
    val installLocationUri: String? = null,
    val isInstalled: Boolean = true,
    val isDetected: Boolean = false,
    val shouldDisambiguate: Boolean = false,
    val promoteUninstall: Boolean = false,
    val canBeUninstalled: Boolean = true,
    val progress: ActionProgress? = null,
    val defaultUpdate: UpdateCandidate? = null,
    val installRollback: UpdateCandidate? = null,
    val skippedUpdate: UpdateCandidate? = null,
    val downgrade: RemoteFeedItem? = null,
    val license: License = License(),
    val settings: ChannelSettings? = null,
    val openItems: List<ToolOpenItem> = emptyList(),
    val settingsModel: SettingsModel = SettingsModel(),
) {
    /**
     * For example, application type editor and channel c1 give "editor-c1".
     */
    val id: String get() = "${feedItem.applicationType}-$channelId"
    val applicationIdAndChannel get() = ApplicationIdAndChannel(feedItem.applicationType, channelId)
    val version: String? get() = feedItem.version
    /**
     * An empty string when there is no install location.
     */
    val fullPath: String get() = installLocationUri ?: ""
    /**
     * Every occurrence of the home path is replaced, so /home/u/apps/x becomes ~/apps/x.
     */
    val displayPath: String get() = fullPath.replace(System.getProperty("user.home"), "~")
}

// A tool that the feed offers.
data class ApplicationManagerModelRemoteEntryModel(
    val feedItem: ApplicationManagerModelRemoteFeedItem,
    val versions: List<RemoteFeedItem>,
    val installedBuilds: List<String>,
    val isOnline: Boolean = false,
) {
    val name: String get() = feedItem.name
}

/**
 * Only the name and both paths must be given; favorite, the icon addresses and the VCS list have
 * empty defaults.
 */
data class Project(
    val name: String,
    val displayPath: String,
    val fullPath: String,
    val favorite: Boolean = false,
    val lightIconUrl: String = "",
    val darkIconUrl: String = "",
    val vcsInfo: List<VcsInfo> = emptyList(),
)

data class VcsInfo(val remoteUrl: String)

data class OpenItem(val key: String, val applicationType: String, val channelId: String, val title: String, val iconUrl: String?)

data class ApplicationManagerModelProjectEntry(
    val key: String,
    val project: Project,
    val openItems: List<OpenItem>,
    val defaultOpenItemKey: String?,
)

// The folder where the installed tool writes its logs, if it has one.
fun ApplicationManagerModelLocalEntryModel.getLogsDirectory(): File? =
    installLocationUri?.let { File(it, "logs") }?.takeIf { it.isDirectory }
