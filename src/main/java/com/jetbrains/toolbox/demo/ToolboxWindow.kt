/*
 * Builds, shows, toggles and disposes the application's Compose desktop window, using the managers
 * passed to the constructor. `show` moves onto the Swing thread and then either calls `create` or
 * toggles the existing window. `hideWindow` hides the window at once and schedules its disposal on
 * a coroutine; that coroutine clears the shared `myWindow`, `composeApplicationWindow` and
 * `focusListener` fields, so the next `show` builds a fresh window. Saveable UI state is kept in
 * `savedState`, which outlives each window and seeds every new `SaveableStateRegistry`.
 * `fitWindowIntoScreen` sizes the window and clamps it inside a display's insets, while the nested
 * `ComposeApplicationWindow` routes key events to registered shortcuts.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.EndUserAgreementManager
import com.jetbrains.toolbox.ExternalResourceLoader
import com.jetbrains.toolbox.FeedjetManager
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.Point
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.ThemeManager
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.GraphicsApi
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager
import com.jetbrains.toolbox.enterprise.EnterpriseInvitationManager
import com.jetbrains.toolbox.interop.NativeInteropMacOs
import com.jetbrains.toolbox.manager.ProjectsManager
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager
import com.jetbrains.toolbox.manager.ToolFreshnessManager
import com.jetbrains.toolbox.manager.space.SpaceProjectEntry
import com.jetbrains.toolbox.platform.setupWindowPlatformSpecific

import compose.ApplicationWindow
import compose.Shortcut
import compose.SnackbarManagerImpl
import compose.navigation.Hotkey
import compose.navigation.Navigator
import compose.navigation.checkForUpdates
import compose.navigation.navigateBack
import compose.navigation.navigateToKitchenSink
import compose.navigation.navigateToSettings
import compose.navigation.quitApp

import java.awt.Dimension
import java.awt.Frame
import java.awt.GraphicsConfiguration
import java.awt.GraphicsEnvironment
import java.awt.Insets
import java.awt.MouseInfo
import java.awt.Rectangle
import java.awt.Toolkit
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.util.Locale

import javax.imageio.ImageIO
import javax.swing.JFrame
import javax.swing.SwingUtilities

import jewel.JewelTheme
import jewel.DarkTheme
import jewel.LightTheme

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.swing.Swing

import navigation.NavigatorImpl
import navigation.Screen

import org.tinylog.kotlin.Logger

import unnamed.APP_WINDOW_HEIGHT
import unnamed.APP_WINDOW_HEIGHT_SCREEN_RATIO
import unnamed.APP_WINDOW_WIDTH
import unnamed.DisposableSignalSubscription

/**
 * Holds window lifecycle state across show and hide cycles, while the ComposeWindow itself is
 * rebuilt after each disposal; as a CoroutineScope it launches the delayed disposal and the
 * shortcut actions.
 */
class ToolboxWindow(
    private val onWindowShown: () -> Unit,
    private val onWindowHidden: () -> Unit,
    internal val themeManager: ThemeManager,
    internal val applicationManager: ApplicationManager,
    internal val projectsManager: ProjectsManager<ApplicationManagerModelProjectEntry>,
    internal val spaceProjectsManager: ProjectsManager<SpaceProjectEntry>,
    internal val accountManager: AccountManager,
    internal val updateManager: UpdateManager,
    internal val diskUsage: ApplicationDiskUsage,
    internal val osIntegrationManager: OSIntegrationManager,
    internal val snackbarManager: SnackbarManagerImpl,
    internal val settingsManager: SettingsManager,
    internal val storageManager: StorageManager,
    internal val feedjetManager: FeedjetManager,
    internal val endUserAgreementManager: EndUserAgreementManager,
    internal val resourceLoader: ExternalResourceLoader,
    internal val statisticsManager: StatisticsManager,
    internal val enterpriseConfigManager: EnterpriseConfigManager,
    internal val enterpriseInviteManager: EnterpriseInvitationManager,
    internal val toolFreshnessManager: ToolFreshnessManager,
) : CoroutineScope {

    /**
     * Outlives every ComposeWindow: the focus-loss callback merges `performSave()` results into it
     * with `+=`, so a key saved again replaces its old value, and `create` passes it to the next
     * registry as restored values.
     */
    internal val savedState: MutableMap<String, List<Any?>> = mutableMapOf()

    /**
     * `Point.zero` means no remembered location, and then placement follows the display under the
     * mouse; only `show` sets it, and only with a non-zero location.
     */
    private var lastKnownLocation: Point = Point.zero
    /**
     * Millisecond timestamp of the last show or hide; both `show` and the focus-loss callback
     * write it, and `show` compares against it to drop rapid toggles on Windows.
     */
    private var lastShowStateChange = 0L

    /**
     * Created anew by each `create`, then removed from the window and set to null by the disposal
     * job in `hideWindow`.
     */
    internal var focusListener: ToolboxWindowFocusListener? = null

    /**
     * Pending delayed disposal of a hidden window; `show` cancels it so that a window hidden but
     * not yet disposed is reused instead of rebuilt.
     */
    private var closeWindowJob: Job? = null
    private var composeApplicationWindow: ComposeApplicationWindow? = null
    /**
     * Null means no window exists and the next `show` calls `create`; it is set at the very end of
     * `create` and cleared by the disposal job.
     */
    private var myWindow: ComposeWindow? = null

    /**
     * Every access builds a new SupervisorJob, so each `launch` on this scope gets its own parent
     * and defaults to the IO dispatcher unless a dispatcher is given.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.IO

    /**
     * Creates and shows a new ToolboxWindow.
     * @param initialScreen Optional initial screen you want to show the window with. DEFAULT: [Screen.Main].
     */
    fun create(initialScreen: Screen = Screen.Main) {
        // With `lastKnownLocation` still at `Point.zero`, the size and position come from the
        // display under the mouse pointer.
        val (windowSizePx, initialLocation) = fitWindowIntoScreen(lastKnownLocation)
        // Read once, so the `windowMode` captured by the focus listener and the platform setup
        // stays fixed for this window until a later window is created.
        val settings = settingsManager.settings.value.ui
        // The graphics API of the internal settings, unless it is the default, is Skiko's render API for the window
        settingsManager.settings.value.internal.graphicsApi.takeIf { it != GraphicsApi.Default }
            ?.let { System.setProperty("skiko.renderApi", it.name.uppercase()) }

        val composeWindow = ComposeWindow().apply {
            title = STRINGS[34]
            // A missing or unreadable icon is logged and leaves the icon null instead of failing
            // window creation.
            iconImage = runCatching {
                Thread.currentThread().contextClassLoader.getResourceAsStream(STRINGS[25]).use { ImageIO.read(it) }
            }
                .getOrElse {
                    Logger.error(it)
                    null
                }
            isResizable = false
            // Decorations are kept on macOS and in window mode, and removed everywhere else.
            isUndecorated = !OS.isMac() && !settings.windowMode
            setSize(windowSizePx.width, windowSizePx.height)
            location = java.awt.Point(initialLocation.x, initialLocation.y)
            // The frame is only hidden by the close button; the `windowClosing` listener below
            // still routes the close through `hideWindow`, so disposal follows the same delayed
            // path.
            defaultCloseOperation = JFrame.HIDE_ON_CLOSE

            // The AWT background takes the RGBA components of the current Jewel theme background.
            val bg = if (themeManager.isDarkTheme()) DarkTheme.background else LightTheme.background
            background = java.awt.Color(
                bg.red,
                bg.green,
                bg.blue,
                bg.alpha,
            )
        }

        // Restores values from `savedState`, and `SwipeableStateFilter` serves as the registry's
        // `canBeSaved` check for each value.
        val savedStateRegistry: SaveableStateRegistry = SaveableStateRegistry(savedState, SwipeableStateFilter)
        // On focus loss the callback hides the window, stamps `lastShowStateChange` and saves
        // state; for example, if focus is lost at t=1000 ms, a non-forced `show` on Windows at
        // t=1200 ms is ignored because 200 < 250.
        focusListener = ToolboxWindowFocusListener(
            settings.windowMode,
            { window ->
                onWindowShown()
            },
            { window ->
                hideWindow(window)
                lastShowStateChange = System.currentTimeMillis()

                // save state when hiding the window
                savedState += savedStateRegistry.performSave()
            }
        )
        composeWindow.addWindowFocusListener(focusListener)

        // Closing takes the same path as focus loss, hiding now and disposing later.
        composeWindow.addWindowListener(object : WindowAdapter() {
            override fun windowClosing(e: WindowEvent?) {
                hideWindow(composeWindow)
            }
        })

        composeWindow.isAutoRequestFocus = true
        composeWindow.pack()

        // On macOS the platform setup runs once here before the content is set, and again at the
        // end of `create`; on other systems it runs only at the end.
        if (OS.isMac()) {
            setupWindowPlatformSpecific(composeWindow, settings.windowMode)
        }

        // The wrapper's key handlers become the window's preview and key callbacks, and it
        // receives the same listener that `preventWindowFocusLoss` toggles.
        val applicationWindow = ComposeApplicationWindow(composeWindow, focusListener)

        composeWindow.setContent(
            onPreviewKeyEvent = applicationWindow::onPreviewKeyEvent,
            onKeyEvent = applicationWindow::onKeyEvent,
            content = {
                ToolboxWindowContent(
                    savedStateRegistry = savedStateRegistry,
                    screen = initialScreen,
                    window = applicationWindow
                )
            }
        )
        // Stored before the window is shown, so a disposal job started by an early focus loss can
        // still release it.
        composeApplicationWindow = applicationWindow

        // show the window and apply its bounds again once it is visible
        composeWindow.isVisible = true
        // Both placements use the single `fitWindowIntoScreen` result from the start of `create`.
        composeWindow.location = java.awt.Point(initialLocation.x, initialLocation.y)
        composeWindow.size = Dimension(windowSizePx.width, windowSizePx.height)
        composeWindow.toFront()

        setupWindowPlatformSpecific(composeWindow, settings.windowMode)

        // Reports the render API actually in use, which reflects `skiko.renderApi` when it was set
        // above.
        Logger.info(STRINGS[26] + composeWindow.renderApi)
        // Assigned last, so until `create` finishes, `show` still treats the window as absent.
        myWindow = composeWindow
    }

    /**
     * Shows the ToolboxWindow, even if it's already visible.
     * @param screen Optional screen used when the window has to be created.
     */
    fun show(screen: Screen = Screen.Main) {
        // Forcing skips both the Windows debounce and the hide branch, and `Point.zero` keeps
        // `lastKnownLocation` unchanged.
        show(Point.zero, screen, true)
    }

    /**
     * Shows the ToolboxWindow if it's hidden or hides it if it's visible.
     * @param location Optional location if you want to specify the location of the ToolboxWindow.
     * @param initialScreen Optional screen used when the window has to be created.
     * @param force Shows the window even if it's visible.
     */
    fun show(
        location: Point = Point.zero,
        initialScreen: Screen = Screen.Main,
        force: Boolean = false,
    ) {
        val now = System.currentTimeMillis()
        val diff = now - lastShowStateChange

        // The debounce applies only on Windows and only when not forced; a call 300 ms after the
        // last change goes ahead.
        if ((OS.isWindows() && diff < 250) && !force) {
            // ignore toggles that arrive in quick succession
            Logger.info(STRINGS[7] + diff + STRINGS[28])
            return
        }

        // Stamped before the Swing work runs, so a second call inside the window is already
        // debounced.
        lastShowStateChange = now

        // A zero location never erases a remembered one.
        if (location != Point.zero) {
            lastKnownLocation = location
        }

        // All window creation and visibility changes happen on the AWT event thread.
        SwingUtilities.invokeLater {
            val window = myWindow
            if (window == null) {
                if (OS.isMac()) {
                    NativeInteropMacOs.allowActivation()
                }

                // `create` also shows the window, so this path never toggles.
                create(initialScreen)
                // Outside window mode the shown callback fires right after creation; in window
                // mode this call skips it.
                if (!settingsManager.settings.value.ui.windowMode) {
                    onWindowShown()
                }
                return@invokeLater
            }

            Logger.debug(STRINGS[16])

            // Cancelling during the disposal delay leaves the hidden window undisposed and
            // `myWindow` set, so the branch below reuses it.
            closeWindowJob?.cancel()
            closeWindowJob = null

            // Forced or hidden means show, and a visible window without force is toggled to
            // hidden.
            if (force || !window.isVisible) {
                // Without a remembered location, the window keeps the bounds it had before it was
                // hidden.
                if (lastKnownLocation != Point.zero) {
                    val (windowSizePx, windowLocation) = fitWindowIntoScreen(lastKnownLocation)
                    window.setLocation(windowLocation.x, windowLocation.y)
                    window.setSize(windowSizePx.width, windowSizePx.height)
                }
                window.isVisible = true
                window.toFront()
                setupWindowPlatformSpecific(window, settingsManager.settings.value.ui.windowMode)

                if (OS.isMac()) {
                    NativeInteropMacOs.allowActivation()
                }

                onWindowShown()
            } else {
                hideWindow(window)
            }
        }
    }

    /**
     * Hides the window at once and calls `onWindowHidden`, while the disposal runs later; for an
     * already invisible window it returns before both, so repeated calls neither start a second
     * job nor fire the callback twice.
     */
    private fun hideWindow(window: ComposeWindow) {
        Logger.info(STRINGS[0])
        if (!window.isVisible) {
            return
        }

        // Only one disposal can be pending at a time.
        closeWindowJob?.cancel()
        // Dispatchers.Swing posts the body to the event queue, so it runs after this method has
        // returned and the window has already been made invisible below.
        closeWindowJob = launch(Dispatchers.Swing) {
            // outside of window mode the window is kept around for a while before it is disposed
            if (!settingsManager.settings.value.ui.windowMode) {
                // Negative timeouts are clamped, for example -5 becomes 0, so no wait happens; in
                // window mode there is no wait at all.
                delay(maxOf(settingsManager.settings.value.internal.reuseWindowTimeoutMillis, 0L))
            }

            Logger.debug(HIDE_WINDOW_STRINGS[2])
            // A failure while hiding or disposing is logged, and the field cleanup below still
            // runs.
            try {
                window.isVisible = false
                window.dispose()
            } catch (e: Throwable) {
                Logger.error(e, HIDE_WINDOW_STRINGS[0])
            }

            // A failed listener removal is ignored, but the field is still set to null.
            if (focusListener != null) {
                runCatching { window.removeWindowFocusListener(focusListener) }
                focusListener = null
            }
            // Clearing these fields is what makes the next `show` call `create`.
            composeApplicationWindow?.dispose()
            composeApplicationWindow = null
            myWindow = null
            closeWindowJob = null

            // Started in this job's own scope, on the IO dispatcher.
            launch(Dispatchers.IO, block = GcAfterDelay)
        }
        // The window disappears at once, even though its disposal is deferred.
        window.isVisible = false

        onWindowHidden()
    }

    /**
     * Extends the [ApplicationWindow] with a list of shortcuts, and returns them.
     */
    private fun applicationShortcuts(
        window: ComposeApplicationWindow,
        navigator: Navigator,
        applicationManager: ApplicationManager,
    ): List<Shortcut> = listOfNotNull(
        window.addShortcut(navigateBack, false, NavigateBackOrHideAction(navigator, this, window)),

        window.addShortcut(navigateToSettings) {
            // The analytics event is recorded before navigation.
            statisticsManager.event(Counters.UI.SelfSettings, EventAction.Open + EventGenerator.Hotkey)
            navigator.navigate(Screen.Settings())
        },

        if (Build.isSNAPSHOT()) {
            // `listOfNotNull` drops this entry outside SNAPSHOT builds, so only registered
            // shortcuts are later removed.
            window.addShortcut(navigateToKitchenSink, action = OpenKitchenSinkAction(navigator))
        } else null,

        window.addShortcut(checkForUpdates) {
            // Runs on this scope's IO context, off the event thread.
            launch { CheckForUpdatesAction(applicationManager)(this) }
        },

        window.addShortcut(quitApp) {
            launch { QuitAction(this@ToolboxWindow)(this) }
        },
    )


    /**
     * Adapts a ComposeWindow to `ApplicationWindow`, keeping the shortcut list and the default key
     * handlers; it drops its frame reference on `windowClosed` or an explicit `dispose`.
     */
    class ComposeApplicationWindow(
        appWindow: ComposeWindow,
        private val focusListener: ToolboxWindowFocusListener?
    ) : ApplicationWindow {
        private var _appWindow: ComposeWindow? = appWindow

        override val window: Frame?
            get() = _appWindow

        // Throws NullPointerException once `dispose` has cleared the frame reference.
        override val handle: Long
            get() = _appWindow!!.windowHandle

        private val shortcuts = mutableListOf<Shortcut>()
        // Fallback handlers by event type, used by `onKeyEvent` when no non-preview shortcut
        // matches.
        override val defaultKeyAction: MutableMap<KeyEventType, (KeyEvent) -> Boolean> = mutableMapOf()

        init {
            appWindow.addWindowListener(object : WindowAdapter() {
                // closing only hides the window, which is kept for reuse: it is let go once disposed
                override fun windowClosed(e: WindowEvent) {
                    // `window.dispose()` in `hideWindow` fires this, and the disposal job also
                    // calls `dispose` directly; the second call finds nothing left to clear.
                    dispose()
                }
            })
        }

        fun dispose() {
            shortcuts.clear()
            _appWindow = null
        }

        // A hotkey handled on its key press types no character
        private var hotkeyPressed = false

        // For example, a KeyDown that matches a preview shortcut runs it and returns true while
        // setting `hotkeyPressed`; the next `Unknown`-typed event is then consumed, and a KeyUp
        // returns false.
        fun onPreviewKeyEvent(e: KeyEvent): Boolean {
            return when (e.type) {
                KeyEventType.KeyDown -> {
                    // `find` takes the first match in registration order, so if that match is a
                    // non-preview shortcut, this returns false even when a later preview shortcut
                    // has the same hotkey.
                    val shortcut = shortcuts.find { shortcut -> shortcut.hotkey.matches(e) }
                    hotkeyPressed = shortcut != null && shortcut.isOnPreviewEvent
                    if (shortcut != null && shortcut.isOnPreviewEvent) {
                        shortcut.action()
                        true
                    } else {
                        false
                    }
                }

                else -> e.type == KeyEventType.Unknown && hotkeyPressed
            }
        }

        // Handles shortcuts registered without preview, and otherwise hands the event to
        // `defaultKeyAction` for its type, returning false when there is none; events other than
        // KeyDown go straight to the defaults.
        fun onKeyEvent(e: KeyEvent): Boolean {
            return when (e.type) {
                KeyEventType.KeyDown -> {
                    val shortcut = shortcuts.find { shortcut -> shortcut.hotkey.matches(e) }
                    if (shortcut != null && !shortcut.isOnPreviewEvent) {
                        shortcut.action()
                        true
                    } else {
                        val defaultAction = defaultKeyAction[e.type] ?: return false
                        defaultAction(e)
                    }
                }

                else -> {
                    val defaultAction = defaultKeyAction[e.type] ?: return false
                    return defaultAction(e)
                }
            }
        }

        // The listener is switched off while `action` runs and back on later through the Swing
        // queue, after 200 ms on Windows; GlobalScope keeps the re-enable independent of this
        // window's lifetime.
        override fun preventWindowFocusLoss(action: () -> Unit) {
            if (focusListener != null) {
                focusListener.enabled = false
                action()

                GlobalScope.launch(Dispatchers.Swing) {
                    // on Windows, wait a little before the listener is switched back on
                    if (OS.isWindows()) {
                        delay(200)
                    }
                    // re-enable the listener so that the window can be closed when it looses focus
                    focusListener.enabled = true
                }
            } else {
                action()
            }
        }

        // Appended last, so an earlier shortcut with the same hotkey wins in both key handlers.
        override fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean, action: () -> Unit): Shortcut {
            val shortcut = Shortcut(hotkey, onPreviewEvent, action)
            shortcuts += shortcut

            return shortcut
        }

        // `-=` removes the first equal element, so registering the same shortcut twice needs two
        // removals.
        override fun removeShortcut(shortcut: Shortcut) {
            shortcuts -= shortcut
        }
    }

    /**
     * Returns null when the pointer location is unavailable, whether `getPointerInfo` returns null
     * or throws, for example in a headless environment.
     */
    private fun getMouseLocation(): Point? {
        return runCatching {
            MouseInfo.getPointerInfo()?.location?.let {
                Point(it.x, it.y)
            }
        }
            .getOrNull()
    }

    /**
     * Picks the first configuration, across all screen devices, whose bounds contain the point,
     * and falls back to the first configuration otherwise; insets default to zero when the toolkit
     * returns none.
     */
    private fun getDisplaySize(location: Point): Pair<Rectangle?, Insets> {
        val devices = GraphicsEnvironment.getLocalGraphicsEnvironment().screenDevices
        val configurations = mutableListOf<GraphicsConfiguration>()
        devices.forEach { configurations.addAll(it.configurations) }

        Logger.info(STRINGS[43] + configurations.joinToString(transform = ConfigurationBoundsFormatter))
        val screen = configurations.firstOrNull {
            it.bounds.contains(location.x, location.y)
        } ?: configurations.first()

        val display = screen.bounds
        val insets = Toolkit.getDefaultToolkit().getScreenInsets(screen) ?: Insets(0, 0, 0, 0)
        Logger.info(STRINGS[29] + display + STRINGS[20] + insets + STRINGS[40] + location)
        return Pair(display, insets)
    }

    /**
     * With no location given, the display under the mouse is used, or else the one containing the
     * origin; the result is a size plus a top-left corner clamped inside that display's insets.
     */
    private fun fitWindowIntoScreen(location: Point): Pair<IntSize, IntOffset> {
        val (availableDisplay, insets) = if (location == Point.zero) {
            val mouseLocation = getMouseLocation()
            getDisplaySize(mouseLocation ?: Point.zero)
        } else {
            getDisplaySize(location)
        }

        // When a display is known, the height is capped by its height times the ratio; `minOf`
        // below then also caps it at `APP_WINDOW_HEIGHT`.
        val windowMaxHeight = availableDisplay?.let {
            // Only use 80% of the max available height and properly clip the window inside of the screen
            (availableDisplay.height * APP_WINDOW_HEIGHT_SCREEN_RATIO).toInt()
        } ?: APP_WINDOW_HEIGHT

        val windowSizePx = IntSize(
            APP_WINDOW_WIDTH,
            minOf(windowMaxHeight, APP_WINDOW_HEIGHT)
        )

        // The chosen corner lies outside the allowed range, so the clamp below moves the window in
        // until it sits in that corner within the insets.
        val initialLocation = if (location == Point.zero && availableDisplay != null) {
            if (OS.isWindows()) {
                // bottom right corner of the display
                Point(
                    availableDisplay.x + availableDisplay.width,
                    availableDisplay.y + availableDisplay.height
                )
            } else {
                // top right corner of the display
                Point(
                    availableDisplay.x + availableDisplay.width,
                    availableDisplay.y
                )
            }
        } else {
            location
        }

        // On a 1920 px display at x=0 with no side insets, a 400 px wide window starting at x=1920
        // is clamped to x=1520, so its right edge meets the display edge.
        val windowLocation = availableDisplay?.let {
            IntOffset(
                x = initialLocation.x.coerceIn(
                    availableDisplay.x + insets.left,
                    availableDisplay.x + availableDisplay.width - insets.right - windowSizePx.width
                ),
                y = initialLocation.y.coerceIn(
                    availableDisplay.y + insets.top,
                    availableDisplay.y + availableDisplay.height - insets.bottom - windowSizePx.height
                )
            )
        } ?: IntOffset(x = location.x, y = location.y)

        Logger.info(STRINGS[33] + windowSizePx + STRINGS[17] + location + STRINGS[10] + windowLocation)
        return Pair(windowSizePx, windowLocation)
    }

    @Composable
    fun ToolboxWindowContent(
        savedStateRegistry: SaveableStateRegistry,
        screen: Screen,
        window: ComposeApplicationWindow,
    ) {
        // Any `rememberSaveable` below this provider restores from `savedState` and saves back
        // into it when the window is hidden.
        CompositionLocalProvider(LocalSaveableStateRegistry provides savedStateRegistry) {
            // Until the agreement is accepted, the window opens on the agreement screen whatever
            // screen was requested.
            val initialScreen = if (endUserAgreementManager.accepted) screen else Screen.EndUserAgreement
            // Built once per composition, so the navigator lives as long as this window's content.
            val navigator = remember {
                NavigatorFactory(this@ToolboxWindow, initialScreen, savedStateRegistry)()
            }

            // Keyed on `Unit`, so it runs once when the content first enters composition.
            LaunchedEffect(Unit) {
                NavigateToInitialScreen(initialScreen, navigator)(this)
            }

            DisposableSignalSubscription(ToolboxWindowLicenseAgreementEffect(this@ToolboxWindow, navigator))
            DisposableSignalSubscription(ToolboxWindowProxyCredentialsEffect(this@ToolboxWindow, navigator))
            DisposableSignalSubscription(ToolboxWindowModalActionFinishedEffect(this@ToolboxWindow, navigator))
            DisposableSignalSubscription(ToolboxWindowModalActionEffect(this@ToolboxWindow, navigator))
            DisposableSignalSubscription(ToolboxWindowProposeInstallEffect(this@ToolboxWindow, navigator))
            DisposableSignalSubscription(ToolboxWindowEnterpriseConfigEffect(this@ToolboxWindow, navigator))

            // Each manager flow is collected as Compose state, so changes recompose the content.
            val application = applicationManager.state.collectAsState()

            val settingsState = settingsManager.settings.collectAsState()

            // The remember key is the state object itself, which stays the same across
            // recompositions; derivedStateOf reruns the factory whenever a snapshot state it reads
            // changes.
            val uiI18n = remember(settingsState) { derivedStateOf(I18nFactory(settingsState)::invoke) }

            // Each of these signals navigates this window's navigator to a fixed screen.
            DisposableSignalSubscription {
                osIntegrationManager.openSettingsRequested.subscribe { navigator.navigate(Screen.Settings()) }
            }
            DisposableSignalSubscription {
                endUserAgreementManager.agreementRequired.subscribe { navigator.navigate(Screen.EndUserAgreement) }
            }
            DisposableSignalSubscription {
                accountManager.accountChanged.subscribe { navigator.navigate(Screen.Main) }
            }
            DisposableSignalSubscription {
                enterpriseInviteManager.invitationReceived.subscribe { navigator.navigate(Screen.Main) }
            }
            DisposableSignalSubscription {
                enterpriseConfigManager.configChanged.subscribe { navigator.navigate(Screen.Main) }
            }

            val updateStatus = updateManager.status.collectAsState()

            // Shortcuts are registered once per window wrapper and removed when the content leaves
            // composition or the wrapper changes.
            DisposableEffect(window) {
                val shortcuts = applicationShortcuts(window, navigator, applicationManager)
                onDispose { shortcuts.forEach(window::removeShortcut) }
            }

            // The snackbar host state is created through `rememberSaveable`, so it goes through
            // the same registry.
            val scaffoldState = rememberScaffoldState(
                snackbarHostState = rememberSaveable { SnackbarHostStateFactory() }
            )
            // Called on every recomposition with the current host state.
            snackbarManager.connect(scaffoldState.snackbarHostState)

            DisposableSignalSubscription {
                updateManager.updateInstalled.subscribe { navigator.navigate(Screen.Main) }
            }

            // The theme is read again on each recomposition.
            JewelTheme(themeManager.isDarkTheme()) {
                ToolboxWindowContentProvider(window, navigator, this@ToolboxWindow, uiI18n, scaffoldState, application, updateStatus)()
            }
        }
    }

    /**
     * `STRINGS` is decoded when the class is initialised, while `HIDE_WINDOW_STRINGS` is decoded
     * on its first use in the disposal job.
     */
    companion object {
        // encoded string table of this class
        private val STRINGS: Array<String> = decodeStrings(
            45,
            intArrayOf(112, 118, 75, 29, 101, 30, 102),
            0x66,
            Triple("", 13, 9),
            Triple("", 18, 35),
        )

        // encoded string table used while hiding the window
        private val HIDE_WINDOW_STRINGS: Array<String> by lazy {
            // Decodes three entries from a single block with its own masks and key.
            decodeStrings(
                3,
                intArrayOf(11, 66, 118, 46, 22, 77, 8),
                8,
                Triple("", 29, 92),
            )
        }

        /**
         * Each block holds length-prefixed entries; the first entry's length is given separately,
         * every following entry is preceded by a char holding its length.
         */
        private fun decodeStrings(
            count: Int,
            masks: IntArray,
            singleCharMask: Int,
            vararg blocks: Triple<String, Int, Int>,
        ): Array<String> {
            // Slots that no entry reaches stay empty strings.
            val result = Array(count) { "" }
            // Entries fill `result` in order, continuing across blocks.
            var next = 0
            for ((blob, firstLength, key) in blocks) {
                var length = firstLength
                var index = 0
                // Decoding stops after an entry that ends at or beyond the end of the blob.
                while (blob.isNotEmpty()) {
                    val chars = blob.substring(index, index + length).toCharArray()
                    // An entry of a single char is first XORed with `singleCharMask` and then goes
                    // through the per-position step like any other entry.
                    if (chars.size == 1) {
                        chars[0] = (chars[0].code xor singleCharMask).toChar()
                    }
                    for (i in chars.indices) {
                        // Each char is XORed with the block key combined with the mask picked by
                        // its position within the entry modulo 7, so the mask sequence restarts
                        // with every entry.
                        chars[i] = (chars[i].code xor (key xor masks[i % 7])).toChar()
                    }
                    result[next++] = String(chars).intern()
                    index += length
                    if (index >= blob.length) {
                        break
                    }
                    // The char right after an entry holds the next entry's length and is skipped
                    // itself.
                    length = blob[index].code
                    index++
                }
            }
            return result
        }
    }
}
