/*
 * Describes the program's settings as a tree of immutable data classes in which every field has a
 * default, so SelfSettings() alone is a complete settings value. Changes are made by copying: the
 * project helpers return a new SelfSettings with one entry of the projects map replaced and leave
 * the receiver untouched. The enums give the fixed choices for theme, graphics API and proxy type.
 */
package com.jetbrains.toolbox.datamodel

enum class Theme { Light, Dark, Auto }

enum class GraphicsApi { Default, Direct3D, Metal, OpenGL, Software }

enum class ProxyType { SYSTEM, AUTOMATIC, HTTP, SOCKS, DISABLED }

// The program's own settings, kept in the data folder by SettingsManager.
data class SelfSettings(
    val ui: UiSettings = UiSettings(),
    val internal: InternalSettings = InternalSettings(),
    val proxy: ProxySettings = ProxySettings(),
    val statistics: StatisticsSettings = StatisticsSettings(),
    val tools: ToolsSettings = ToolsSettings(),
    val shellScripts: ShellScriptsSettings = ShellScriptsSettings(),
    val install_location: String? = null,
    val channelHistory: Int = 1,
    val feedUrl: String = "http://localhost:8777/feed.json",
    val detectedToolsLocation: String? = null,
    val projects: Map<String, ProjectSettings> = emptyMap(),
) {
    /**
     * Returns a new settings value, and the caller must store it because this instance stays
     * unchanged.
     */
    fun markProjectHidden(path: String, hidden: Boolean) = project(path) { it.copy(hidden = hidden) }

    fun markProjectFavorite(path: String, favorite: Boolean) = project(path) { it.copy(favorite = favorite) }

    fun setProjectDefaultOpenItem(path: String, item: ApplicationIdAndChannel) = project(path) { it.copy(defaultOpenItem = item) }

    /**
     * Looks up the project by path, or starts from a default ProjectSettings when there is none,
     * applies the change and puts the result back under the same path; map plus pair replaces an
     * existing key, so each path has at most one entry. Example: on an empty map,
     * markProjectFavorite("/a", true) gives projects = {"/a" to ProjectSettings(favorite = true)}.
     */
    private fun project(path: String, change: (ProjectSettings) -> ProjectSettings) =
        copy(projects = projects + (path to change(projects[path] ?: ProjectSettings())))
}

data class UiSettings(
    val theme: Theme = Theme.Light,
    val windowMode: Boolean = false,
    val noColorfulIcons: Boolean = false,
    val language: String = "en",
)

data class InternalSettings(
    val enabled: Boolean = false,
    val showInstalledBuild: Boolean = false,
    val showManuallyInstalledBuild: Boolean = false,
    val noNivaTabs: Boolean = false,
    val graphicsApi: GraphicsApi = GraphicsApi.Default,
    val reuseWindowTimeoutMillis: Long = 0,
)

data class ProxySettings(
    val type: ProxyType = ProxyType.SYSTEM,
    val enabled: Boolean = false,
    val host: String = "",
    val port: Int = 0,
    val auth: ProxyAuth = ProxyAuth(),
    val pacLocation: String = "",
    val bypassHosts: String = "",
)

data class ProxyAuth(val username: String = "", val password: String = "")

data class StatisticsSettings(val enabled: Boolean = false)

data class ToolsSettings(
    val updateAllAutomatically: Boolean = false,
    val restartDockWhenUpdated: Boolean = false,
    val pathVar: Boolean = false,
)

data class ShellScriptsSettings(val enabled: Boolean = false, val location: String = "")

/**
 * Per-project flags, stored in SelfSettings.projects under the project's path; a path with no
 * entry behaves like this all-default value.
 */
data class ProjectSettings(
    val hidden: Boolean = false,
    val favorite: Boolean = false,
    val defaultOpenItem: ApplicationIdAndChannel? = null,
)
