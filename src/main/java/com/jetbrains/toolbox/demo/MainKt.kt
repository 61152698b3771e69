/*
 * Declares the composition locals through which Compose code reads the program's managers, window
 * and I18n. Each local throws IllegalStateException when read with no provider, taking its message
 * from a private holder object. A holder builds its string on first access by XOR-ing each
 * character with its key XOR-ed with a seven-entry table. main sets the log folder property,
 * builds the managers around shared SettingsManager, ApplicationManager and StatisticsManager
 * instances, hands them to a ToolboxWindow, starts an update check, adds a tray icon where
 * supported, shows the window and then blocks the main thread. A top-level boolean with a setter
 * and getter is also exposed.
 */
@file:JvmName("MainKt")

package com.jetbrains.toolbox.demo

import androidx.compose.runtime.compositionLocalOf
import com.jetbrains.toolbox.EndUserAgreementManager
import com.jetbrains.toolbox.Point
import com.jetbrains.toolbox.ResourceLoader
import com.jetbrains.toolbox.ThemeManagerImpl
import compose.SnackbarManagerImpl
import java.awt.SystemTray
import javax.imageio.ImageIO
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import unnamed.APP_ICON
import unnamed.NativeCallbackHolder
import unnamed.RemoveTrayIconAction
import unnamed.TrayIcon
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ExternalResourceLoader
import com.jetbrains.toolbox.FeedjetManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.ThemeManager
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager
import com.jetbrains.toolbox.enterprise.EnterpriseInvitationManager
import com.jetbrains.toolbox.manager.ProjectsManager
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager
import com.jetbrains.toolbox.manager.ToolFreshnessManager
import com.jetbrains.toolbox.manager.space.SpaceProjectEntry
import compose.ApplicationWindow
import org.xnap.commons.i18n.I18n

/**
 * The default factory of compositionLocalOf runs only when a composable reads the local with no
 * CompositionLocalProvider above it. error() then throws IllegalStateException, and reading
 * LocalApplicationWindowMessage.errorMessage there is the first access that initializes that
 * holder object.
 */
val LocalApplicationWindow = compositionLocalOf<ApplicationWindow> {
    error(LocalApplicationWindowMessage.errorMessage)
}
/**
 * compositionLocalOf tracks its readers, so if a provider supplies a different value, only the
 * composables that read the local recompose.
 */
val LocalApplicationManager = compositionLocalOf<ApplicationManager> {
    error(LocalApplicationManagerMessage.errorMessage)
}
/**
 * This local and LocalSpaceProjectsManager share the ProjectsManager class but are separate keys,
 * so each must be provided on its own even though the types differ only in their entry type.
 */
val LocalProjectsManager = compositionLocalOf<ProjectsManager<ApplicationManagerModelProjectEntry>> {
    error(LocalProjectsManagerMessage.errorMessage)
}
val LocalSpaceProjectsManager = compositionLocalOf<ProjectsManager<SpaceProjectEntry>> {
    error(LocalSpaceProjectsManagerMessage.errorMessage)
}

val LocalAccountManager = compositionLocalOf<AccountManager> {
    error(LocalAccountManagerMessage.errorMessage)
}
val LocalOsIntegration = compositionLocalOf<OSIntegrationManager> {
    error(LocalOsIntegrationMessage.errorMessage)
}

val LocalSettingsManager = compositionLocalOf<SettingsManager> {
    error(LocalSettingsManagerMessage.errorMessage)
}

val LocalStorageManager = compositionLocalOf<StorageManager> {
    error(LocalStorageManagerMessage.errorMessage)
}

val LocalUpdateManager = compositionLocalOf<UpdateManager> {
    error(LocalUpdateManagerMessage.errorMessage)
}

val LocalDiskUsage = compositionLocalOf<ApplicationDiskUsage> {
    error(LocalDiskUsageMessage.errorMessage)
}


val LocalFeedjetManager = compositionLocalOf<FeedjetManager> {
    error(LocalFeedjetManagerMessage.errorMessage)
}

val LocalThemeManager = compositionLocalOf<ThemeManager> {
    error(LocalThemeManagerMessage.errorMessage)
}

val LocalI18n = compositionLocalOf<I18n> {
    error(LocalI18nMessage.errorMessage)
}

val LocalSnackbarManager = compositionLocalOf<SnackbarManager> {
    error(LocalSnackbarManagerMessage.errorMessage)
}

val LocalExternalResourceLoader = compositionLocalOf<ExternalResourceLoader> {
    error(LocalExternalResourceLoaderMessage.errorMessage)
}

val LocalStatisticsManager = compositionLocalOf<StatisticsManager> {
    error(LocalStatisticsManagerMessage.errorMessage)
}

val LocalEnterpriseConfigManager = compositionLocalOf<EnterpriseConfigManager> {
    error(LocalEnterpriseConfigManagerMessage.errorMessage)
}

val LocalEnterpriseInviteManager = compositionLocalOf<EnterpriseInvitationManager> {
    error(LocalEnterpriseInviteManagerMessage.errorMessage)
}

val LocalToolFreshnessManager = compositionLocalOf<ToolFreshnessManager> {
    error(LocalToolFreshnessManagerMessage.errorMessage)
}

/**
 * Starts false and is changed only through the one-argument flag(value) below.
 */
private var flag: Boolean = false

/**
 * Kotlin tells this setter from the getter below by parameter count; both may share a name with
 * the private property.
 */
fun flag(value: Boolean) {
    flag = value
}

fun flag(): Boolean = flag

/**
 * Returns true before any call to flag(value), because the field starts false.
 */
fun isFlagCleared(): Boolean = !flag()

// Each holder decodes the message thrown when its composition local is read without a provider.
private object LocalApplicationWindowMessage {
    // Computed once, when the object is first accessed, and then kept. Key 123 is XOR-ed with each
    // table entry to form that position's mask.
    val errorMessage: String = decodeString(123, prepareChars(""))
    // A one-character input gets an extra XOR with 0x7D before decoding. 0x7D equals 125, this
    // table's last entry, and that match between the prepareChars constant and the last table
    // entry holds in every holder here. Longer or empty arrays pass through unchanged.
    private fun prepareChars(s: String): CharArray { val arr = s.toCharArray(); if (arr.size == 1) arr[0] = (arr[0].code xor 0x7D).toChar(); return arr }
    private fun decodeString(key: Int, arr: CharArray): String {
        val s = arr.size
        for (i in 0 until s) {
            // The table repeats every seven characters. Index 8 gives 8 % 7 = 1 and uses 70, the
            // same entry as index 1.
            val k = when (i % 7) {
                0 -> 65
                1 -> 70
                2 -> 62
                3 -> 76
                4 -> 55
                5 -> 89
                else -> 125
            }
            // For index 0 the mask is 123 xor 65 = 58, and for index 8 it is 123 xor 70 = 61. XOR
            // undoes itself, so applying the same mask twice gives back the original character.
            arr[i] = (arr[i].code xor (key xor k)).toChar()
        }
        // intern() returns the JVM's pooled String instance, so equal decoded text from different
        // holders is the same object.
        return String(arr).intern()
    }
}

private object LocalApplicationManagerMessage {
    val errorMessage: String = decodeString(80, prepareChars(""))
    private fun prepareChars(s: String): CharArray { val arr = s.toCharArray(); if (arr.size == 1) arr[0] = (arr[0].code xor 0x11).toChar(); return arr }
    private fun decodeString(key: Int, arr: CharArray): String {
        val s = arr.size
        for (i in 0 until s) {
            val k = when (i % 7) {
                0 -> 57
                1 -> 13
                2 -> 77
                3 -> 99
                4 -> 16
                5 -> 110
                else -> 17
            }
            // Mask at index 0 is 80 xor 57 = 105. Index 7 wraps back to entry 57 and gets the same
            // mask.
            arr[i] = (arr[i].code xor (key xor k)).toChar()
        }
        return String(arr).intern()
    }
}

private object LocalProjectsManagerMessage {
    /**
     * Uses key 119, as LocalToolFreshnessManagerMessage does. The tables differ, so the same input
     * character gets mask 11 here at index 0 and 76 there.
     */
    val errorMessage: String = decodeString(119, prepareChars(""))
    private fun prepareChars(s: String): CharArray { val arr = s.toCharArray(); if (arr.size == 1) arr[0] = (arr[0].code xor 0x2A).toChar(); return arr }
    private fun decodeString(key: Int, arr: CharArray): String {
        val s = arr.size
        for (i in 0 until s) {
            val k = when (i % 7) {
                0 -> 124
                1 -> 108
                2 -> 15
                3 -> 40
                4 -> 95
                5 -> 88
                else -> 42
            }
            arr[i] = (arr[i].code xor (key xor k)).toChar()
        }
        return String(arr).intern()
    }
}

private object LocalSpaceProjectsManagerMessage {
    val errorMessage: String = decodeString(109, prepareChars(""))
    private fun prepareChars(s: String): CharArray { val arr = s.toCharArray(); if (arr.size == 1) arr[0] = (arr[0].code xor 0x71).toChar(); return arr }
    private fun decodeString(key: Int, arr: CharArray): String {
        val s = arr.size
        for (i in 0 until s) {
            val k = when (i % 7) {
                0 -> 7
                1 -> 79
                2 -> 108
                3 -> 10
                4 -> 19
                5 -> 58
                else -> 113
            }
            // Index 0 masks with 109 xor 7 = 106, and index 6 with 109 xor 113 = 28.
            arr[i] = (arr[i].code xor (key xor k)).toChar()
        }
        return String(arr).intern()
    }
}

private object LocalAccountManagerMessage {
    val errorMessage: String = decodeString(36, prepareChars(""))
    private fun prepareChars(s: String): CharArray { val arr = s.toCharArray(); if (arr.size == 1) arr[0] = (arr[0].code xor 0x13).toChar(); return arr }
    private fun decodeString(key: Int, arr: CharArray): String {
        val s = arr.size
        for (i in 0 until s) {
            val k = when (i % 7) {
                0 -> 59
                1 -> 95
                2 -> 40
                3 -> 104
                4 -> 126
                5 -> 47
                else -> 19
            }
            // Key 36 with first entry 59 gives 31 as the index 0 mask.
            arr[i] = (arr[i].code xor (key xor k)).toChar()
        }
        return String(arr).intern()
    }
}

private object LocalOsIntegrationMessage {
    /**
     * Key 1 changes only the lowest bit of each table entry, so the masks are 43, 14, 17 and so
     * on.
     */
    val errorMessage: String = decodeString(1, prepareChars(""))
    private fun prepareChars(s: String): CharArray { val arr = s.toCharArray(); if (arr.size == 1) arr[0] = (arr[0].code xor 0x7B).toChar(); return arr }
    private fun decodeString(key: Int, arr: CharArray): String {
        val s = arr.size
        for (i in 0 until s) {
            val k = when (i % 7) {
                0 -> 42
                1 -> 15
                2 -> 16
                3 -> 19
                4 -> 21
                5 -> 49
                else -> 123
            }
            arr[i] = (arr[i].code xor (key xor k)).toChar()
        }
        return String(arr).intern()
    }
}

private object LocalSettingsManagerMessage {
    val errorMessage: String = decodeString(12, prepareChars(""))
    private fun prepareChars(s: String): CharArray { val arr = s.toCharArray(); if (arr.size == 1) arr[0] = (arr[0].code xor 0x21).toChar(); return arr }
    private fun decodeString(key: Int, arr: CharArray): String {
        val s = arr.size
        for (i in 0 until s) {
            val k = when (i % 7) {
                0 -> 81
                1 -> 17
                2 -> 8
                3 -> 109
                4 -> 96
                5 -> 118
                else -> 33
            }
            // Index 0 uses 12 xor 81 = 93.
            arr[i] = (arr[i].code xor (key xor k)).toChar()
        }
        return String(arr).intern()
    }
}

private object LocalStorageManagerMessage {
    val errorMessage: String = decodeString(52, prepareChars(""))
    private fun prepareChars(s: String): CharArray { val arr = s.toCharArray(); if (arr.size == 1) arr[0] = (arr[0].code xor 0x4C).toChar(); return arr }
    private fun decodeString(key: Int, arr: CharArray): String {
        val s = arr.size
        for (i in 0 until s) {
            val k = when (i % 7) {
                0 -> 42
                1 -> 13
                2 -> 66
                3 -> 3
                4 -> 118
                5 -> 93
                else -> 76
            }
            // With key 52, index 0 masks with 52 xor 42 = 30.
            arr[i] = (arr[i].code xor (key xor k)).toChar()
        }
        return String(arr).intern()
    }
}

private object LocalUpdateManagerMessage {
    val errorMessage: String = decodeString(40, prepareChars(""))
    private fun prepareChars(s: String): CharArray { val arr = s.toCharArray(); if (arr.size == 1) arr[0] = (arr[0].code xor 0x6B).toChar(); return arr }
    private fun decodeString(key: Int, arr: CharArray): String {
        val s = arr.size
        for (i in 0 until s) {
            val k = when (i % 7) {
                0 -> 28
                1 -> 62
                2 -> 51
                3 -> 34
                4 -> 30
                5 -> 101
                else -> 107
            }
            // Index 0 here gives 40 xor 28 = 52.
            arr[i] = (arr[i].code xor (key xor k)).toChar()
        }
        return String(arr).intern()
    }
}

private object LocalDiskUsageMessage {
    val errorMessage: String = decodeString(11, prepareChars(""))
    private fun prepareChars(s: String): CharArray { val arr = s.toCharArray(); if (arr.size == 1) arr[0] = (arr[0].code xor 0x4E).toChar(); return arr }
    private fun decodeString(key: Int, arr: CharArray): String {
        val s = arr.size
        for (i in 0 until s) {
            val k = when (i % 7) {
                0 -> 58
                1 -> 119
                2 -> 110
                3 -> 45
                4 -> 20
                5 -> 79
                else -> 78
            }
            // Key 11 with entry 58 gives 49 at index 0. Index 14 uses the same mask again.
            arr[i] = (arr[i].code xor (key xor k)).toChar()
        }
        return String(arr).intern()
    }
}

private object LocalFeedjetManagerMessage {
    val errorMessage: String = decodeString(99, prepareChars(""))
    private fun prepareChars(s: String): CharArray { val arr = s.toCharArray(); if (arr.size == 1) arr[0] = (arr[0].code xor 0x27).toChar(); return arr }
    private fun decodeString(key: Int, arr: CharArray): String {
        val s = arr.size
        for (i in 0 until s) {
            val k = when (i % 7) {
                0 -> 73
                1 -> 109
                2 -> 40
                3 -> 114
                4 -> 26
                5 -> 22
                else -> 39
            }
            // Index 0 masks with 99 xor 73 = 42.
            arr[i] = (arr[i].code xor (key xor k)).toChar()
        }
        return String(arr).intern()
    }
}

private object LocalThemeManagerMessage {
    val errorMessage: String = decodeString(108, prepareChars(""))
    private fun prepareChars(s: String): CharArray { val arr = s.toCharArray(); if (arr.size == 1) arr[0] = (arr[0].code xor 0x5F).toChar(); return arr }
    private fun decodeString(key: Int, arr: CharArray): String {
        val s = arr.size
        for (i in 0 until s) {
            val k = when (i % 7) {
                0 -> 53
                1 -> 79
                2 -> 125
                3 -> 34
                4 -> 123
                5 -> 48
                else -> 95
            }
            // Key 108 and entry 53 give 89 at index 0.
            arr[i] = (arr[i].code xor (key xor k)).toChar()
        }
        return String(arr).intern()
    }
}

private object LocalI18nMessage {
    val errorMessage: String = decodeString(104, prepareChars(""))
    private fun prepareChars(s: String): CharArray { val arr = s.toCharArray(); if (arr.size == 1) arr[0] = (arr[0].code xor 0x25).toChar(); return arr }
    private fun decodeString(key: Int, arr: CharArray): String {
        val s = arr.size
        for (i in 0 until s) {
            val k = when (i % 7) {
                0 -> 97
                1 -> 115
                2 -> 11
                3 -> 52
                4 -> 72
                5 -> 124
                else -> 37
            }
            // Index 0 masks with 104 xor 97 = 9, so only bits 0 and 3 of that character flip.
            arr[i] = (arr[i].code xor (key xor k)).toChar()
        }
        return String(arr).intern()
    }
}

private object LocalSnackbarManagerMessage {
    val errorMessage: String = decodeString(15, prepareChars(""))
    private fun prepareChars(s: String): CharArray { val arr = s.toCharArray(); if (arr.size == 1) arr[0] = (arr[0].code xor 0x2E).toChar(); return arr }
    private fun decodeString(key: Int, arr: CharArray): String {
        val s = arr.size
        for (i in 0 until s) {
            val k = when (i % 7) {
                0 -> 41
                1 -> 16
                2 -> 70
                3 -> 22
                4 -> 67
                5 -> 55
                else -> 46
            }
            // Key 15 with entry 41 gives 38 at index 0.
            arr[i] = (arr[i].code xor (key xor k)).toChar()
        }
        return String(arr).intern()
    }
}

private object LocalExternalResourceLoaderMessage {
    /**
     * Shares key 15 with the snackbar holder. Index 0 gives 15 xor 24 = 23 here, against 38 there.
     */
    val errorMessage: String = decodeString(15, prepareChars(""))
    private fun prepareChars(s: String): CharArray { val arr = s.toCharArray(); if (arr.size == 1) arr[0] = (arr[0].code xor 0x4).toChar(); return arr }
    private fun decodeString(key: Int, arr: CharArray): String {
        val s = arr.size
        for (i in 0 until s) {
            val k = when (i % 7) {
                0 -> 24
                1 -> 84
                2 -> 66
                3 -> 86
                4 -> 20
                5 -> 70
                else -> 4
            }
            arr[i] = (arr[i].code xor (key xor k)).toChar()
        }
        return String(arr).intern()
    }
}

private object LocalStatisticsManagerMessage {
    /**
     * Key 35 and the first entry 34 differ only in the lowest bit, so index 0 masks with 1 and
     * flips just that bit.
     */
    val errorMessage: String = decodeString(35, prepareChars(""))
    private fun prepareChars(s: String): CharArray { val arr = s.toCharArray(); if (arr.size == 1) arr[0] = (arr[0].code xor 0x1).toChar(); return arr }
    private fun decodeString(key: Int, arr: CharArray): String {
        val s = arr.size
        for (i in 0 until s) {
            val k = when (i % 7) {
                0 -> 34
                1 -> 114
                2 -> 87
                3 -> 53
                4 -> 82
                5 -> 92
                else -> 1
            }
            arr[i] = (arr[i].code xor (key xor k)).toChar()
        }
        return String(arr).intern()
    }
}

private object LocalEnterpriseConfigManagerMessage {
    val errorMessage: String = decodeString(37, prepareChars(""))
    private fun prepareChars(s: String): CharArray { val arr = s.toCharArray(); if (arr.size == 1) arr[0] = (arr[0].code xor 0x27).toChar(); return arr }
    private fun decodeString(key: Int, arr: CharArray): String {
        val s = arr.size
        for (i in 0 until s) {
            val k = when (i % 7) {
                0 -> 49
                1 -> 76
                2 -> 104
                3 -> 113
                4 -> 42
                5 -> 88
                else -> 39
            }
            // Index 0 masks with 37 xor 49 = 20.
            arr[i] = (arr[i].code xor (key xor k)).toChar()
        }
        return String(arr).intern()
    }
}

private object LocalEnterpriseInviteManagerMessage {
    val errorMessage: String = decodeString(83, prepareChars(""))
    private fun prepareChars(s: String): CharArray { val arr = s.toCharArray(); if (arr.size == 1) arr[0] = (arr[0].code xor 0x18).toChar(); return arr }
    private fun decodeString(key: Int, arr: CharArray): String {
        val s = arr.size
        for (i in 0 until s) {
            val k = when (i % 7) {
                0 -> 121
                1 -> 56
                2 -> 124
                3 -> 88
                4 -> 107
                5 -> 93
                else -> 24
            }
            // Key 83 with entry 121 gives 42 at index 0.
            arr[i] = (arr[i].code xor (key xor k)).toChar()
        }
        return String(arr).intern()
    }
}

private object LocalToolFreshnessManagerMessage {
    val errorMessage: String = decodeString(119, prepareChars(""))
    private fun prepareChars(s: String): CharArray { val arr = s.toCharArray(); if (arr.size == 1) arr[0] = (arr[0].code xor 0xD).toChar(); return arr }
    private fun decodeString(key: Int, arr: CharArray): String {
        val s = arr.size
        for (i in 0 until s) {
            val k = when (i % 7) {
                0 -> 59
                1 -> 72
                2 -> 99
                3 -> 77
                4 -> 54
                5 -> 80
                else -> 13
            }
            // Index 0 masks with 119 xor 59 = 76.
            arr[i] = (arr[i].code xor (key xor k)).toChar()
        }
        return String(arr).intern()
    }
}

// The start: builds the managers and the window, shows it, and keeps the program running until it quits
fun main() {
    // The program's log goes into the data folder's logs (src/main/resources/tinylog.properties)
    System.setProperty("app.data", StandardPaths.dataFolder.path)
    // Built first because the statistics, application and theme managers all take it in their
    // constructors.
    val settingsManager = SettingsManager()
    val osIntegrationManager = OSIntegrationManager()
    // Must exist before SnackbarManagerImpl below, which is given this same instance.
    val statisticsManager = StatisticsManager(settingsManager, osIntegrationManager)
    // The single ApplicationManager is shared by the update, disk-usage and Feedjet managers, and
    // by the recent-projects lambda, so they all see one state.
    val applicationManager = ApplicationManager(settingsManager)
    val accountManager = AccountManager()
    val themeManager = ThemeManagerImpl(settingsManager)
    // projectsManager gets a Flow of each settings value's projects field, made with kotlinx map,
    // plus a lambda that calls applicationManager.recentProjects(). The empty onWindowShown and
    // onWindowHidden lambdas do nothing when visibility changes.
    val window = ToolboxWindow(
        onWindowShown = {},
        onWindowHidden = {},
        themeManager = themeManager,
        applicationManager = applicationManager,
        projectsManager = ProjectsManager(settingsManager.settings.map { it.projects }) { applicationManager.recentProjects() },
        // Code-hosting projects come from a signed-in account, and the sign-in stand-in signs in none
        spaceProjectsManager = ProjectsManager<SpaceProjectEntry> { emptyList() },
        accountManager = accountManager,
        updateManager = UpdateManager(applicationManager),
        diskUsage = ApplicationDiskUsage(applicationManager),
        osIntegrationManager = osIntegrationManager,
        snackbarManager = SnackbarManagerImpl(statisticsManager),
        settingsManager = settingsManager,
        storageManager = StorageManager(),
        feedjetManager = FeedjetManager(applicationManager),
        endUserAgreementManager = EndUserAgreementManager(),
        resourceLoader = ResourceLoader(),
        statisticsManager = statisticsManager,
        enterpriseConfigManager = EnterpriseConfigManager(accountManager),
        enterpriseInviteManager = EnterpriseInvitationManager(),
        toolFreshnessManager = ToolFreshnessManager(),
    )
    // Runs after themeManager is built and before window.show(), so the callback is handed to the
    // holder before the window first appears.
    NativeCallbackHolder.hold(themeManager.nativeThemeCallback)
    // The tools list is read from the feed once at the start; later the user refreshes it
    applicationManager.launch { applicationManager.checkForUpdates() }
    // Where the platform has no system tray, both the icon and the shutdown hook are skipped.
    if (SystemTray.isSupported()) {
        // The icon is read through the context class loader by the APP_ICON path. ImageIO.read
        // throws IllegalArgumentException for a null stream and IOException on a read failure, and
        // either would leave main before the window shows.
        val image = ImageIO.read(Thread.currentThread().contextClassLoader.getResourceAsStream(APP_ICON))
        // A tray click calls the show(Point) overload with Point.zero, not the no-argument show
        // used below.
        val trayIcon = TrayIcon(image, "") { window.show(Point.zero) }
        // The hook thread runs RemoveTrayIconAction when the JVM shuts down in an orderly way, on
        // exit or termination signals. It does not run on Runtime.halt or a forced kill.
        Runtime.getRuntime().addShutdownHook(Thread(RemoveTrayIconAction(trayIcon)))
    }
    window.show()
    // awaitCancellation suspends until its coroutine is cancelled, and nothing here keeps the Job
    // that could cancel it. main therefore never returns by itself, and the process lives until
    // something ends the JVM, at which point the shutdown hook above runs.
    runBlocking { awaitCancellation() }
}
