/*
 * Holds the plain state types that the UI and managers pass around: the Tools-tab model, the
 * licence-consent request, the program's own update state and UI preferences kept between runs.
 * ModelJson's lookup ties a feed entry to its installed counterpart by application type, and
 * narrows to one build only when a build is passed. ToolAndItem carries the suspended
 * continuation, so accepting the licence resumes exactly the install that asked for it.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.WhatsNew

// The main screen's tabs.
enum class Tab { Tools, Projects }

/**
 * The only reason a model update can carry.
 */
enum class ModelUpdateReason { USER_REQUEST }

/**
 * How long an in-app notification stays; the proxy-credentials message uses Indefinite, the others
 * use the Short default.
 */
enum class InAppNotificationDuration { Short, Long, Indefinite }

// What the Tools tab shows: installed, auto-installed, detected and online tools, and what the feed offers.
data class ModelJson(
    val local: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    val auto: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    val manual: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    val online: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    val remote: List<ApplicationManagerModelRemoteEntryModel> = emptyList(),
) {
    // The installed entry of that tool, at that build if one is given.
    fun matchLocalEntry(entry: ApplicationManagerModelRemoteEntryModel, build: String? = null) =
        local.firstOrNull { it.feedItem.applicationType == entry.feedItem.applicationType && (build == null || it.feedItem.build == build) }
}

// A build that needs the user's consent to its licence before it installs, and what was asked, to carry on with once accepted.
data class ToolAndItem(val tool: ApplicationManagerModelRemoteEntryModel, val item: RemoteFeedItem, val proceed: suspend () -> Unit)

// The program's own update state.
data class UpdateInfo(
    val version: String = Build.version,
    val nameAndVersion: String = Build.applicationFullNameVersion,
    val whats_new: WhatsNew? = null,
    val updateAvailable: Boolean = false,
    val updateRunning: Boolean = false,
    val currentFeedItem: RemoteFeedItem? = null,
) {
    /**
     * An alias of version. After a self-update, UpdateManager replaces the whole UpdateInfo, so
     * this then gives the new installed version, not Build.version.
     */
    val current: String get() = version
}

// Small UI state kept between runs.
data class Storage(
    val displayManuallyInstalledTools: Boolean = true,
    val displayAutomaticallyInstalledTools: Boolean = true,
    val displayOnlineTools: Boolean = true,
    val displayAvailableTools: Boolean = true,
    val selectedMainPageTab: Tab = Tab.Tools,
    val lastShownWhatsNewVersion: String? = null,
)

/**
 * A pair of integer coordinates; zero is one shared origin instance.
 */
data class Point(val x: Int, val y: Int) {
    companion object {
        val zero = Point(0, 0)
    }
}
