/*
 * Defines usage-event names and their payloads. Each payload value is an enum whose eventKey names
 * its slot and whose enum name is the value. Values and EventData chain with +, building an
 * ordered key-to-value map in which a later value under the same key replaces an earlier one.
 * toString renders the map as key=value pairs joined by commas.
 */
package com.jetbrains.toolbox.analytics

// A usage event's name: a counter (something done) or a state (something chosen).
sealed interface Event

object Counters {
    enum class UI : Event {
        SelfSettings, Tools, JetBrainsAccount, ToolSettings, LeftoverIDEDirectories, AvailableTools, SelfTabs, Projects,
        ToolsOpenWebsite, OnlineToolsPopup, Notifications, InstalledToolsPopup, InstalledTools, VMOptions,
        ThirdPartySoftware, RemovedProject, LinkVisit,
    }
}

object States {
    enum class UI : Event { Tabs }
}

// One value of an event's payload; values join with `+` into EventData.
interface EventValue {
    val eventKey: String
    val eventValue: Any get() = toString()

    /**
     * For example, EventAction.Open + EventSource.Header gives action=Open,source=Header.
     */
    operator fun plus(other: EventValue): EventData = EventData(eventKey to eventValue) + other
    operator fun plus(other: EventData): EventData = EventData(eventKey to eventValue) + other
}

class EventData(vararg values: Pair<String, Any>) {
    /**
     * linkedMapOf keeps insertion order. A repeated key keeps its first position but takes the
     * last value.
     */
    val values: Map<String, Any> = linkedMapOf(*values)

    operator fun plus(other: EventValue): EventData =
        EventData(*values.toList().toTypedArray(), other.eventKey to other.eventValue)

    /**
     * Map plus lets the right-hand data win on shared keys.
     */
    operator fun plus(other: EventData): EventData =
        EventData(*(values + other.values).toList().toTypedArray())

    override fun toString(): String = values.entries.joinToString(",") { "${it.key}=${it.value}" }

    companion object {
        /**
         * These factories give the keys that no enum covers, with free-form values.
         */
        fun Tool(applicationType: String) = EventData("tool" to applicationType)
        fun Build(build: String) = EventData("build" to build)
        fun Link(url: String) = EventData("link" to url)
        fun ManuallyInstalled(manuallyInstalled: Boolean) = EventData("manuallyInstalled" to manuallyInstalled)
    }
}

enum class EventAction : EventValue {
    Open, Close, Switch, Install, ExpandSection, Action, Search, Ok, Login, Launch, Delete, Cancel, UpdateAll,
    Uninstall, Troubleshoot, Show, SearchActivation, Register, Logout, Log, InstallOneMoreInstance,
    EditServerSettings, DataLocationCleared;

    override val eventKey get() = "action"
}

enum class EventGenerator : EventValue {
    Mouse, Keyboard, Hotkey;

    override val eventKey get() = "generator"
}

enum class EventSource : EventValue {
    ToolTab, ToolVersions, OtherVersions, ToolboxSettings, ToolSettings, ToolOverview, Header;

    override val eventKey get() = "source"
}

enum class EventType : EventValue {
    Installed, Online, ManuallyInstalled, ChildInstalled;

    override val eventKey get() = "type"
}

enum class EventSection : EventValue {
    Configuration, Tools, Proxy, Internal;

    override val eventKey get() = "section"
}

/**
 * Shares its simple name with the main screen's Tab in com.jetbrains.toolbox, so a file using both
 * must qualify one of them.
 */
enum class Tab : EventValue {
    Settings, About, Overview, Versions;

    override val eventKey get() = "tab"
}

enum class Notification : EventValue {
    ConfirmUninstall, EditProxySettings, Test, StatisticsWasSent, ToolLogsNotFound;

    override val eventKey get() = "notification"
}

enum class SelectedItem : EventValue {
    Remove;

    override val eventKey get() = "selected"

    companion object {
        /**
         * Matches the menu key to an enum name exactly, case included: "Remove" gives Remove and
         * "remove" gives null.
         */
        fun mapValueToEventData(menuKey: String): SelectedItem? = entries.firstOrNull { it.name == menuKey }
    }
}
