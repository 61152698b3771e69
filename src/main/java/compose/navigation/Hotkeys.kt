/*
 * Declares each keyboard shortcut as a top-level Hotkey built from AWT key codes: a key alone, one
 * modifier plus a key, or a list of modifiers plus a key. Several share a key and differ only in
 * modifiers, such as primary+U and primary+Shift+U.
 */
package compose.navigation

import com.jetbrains.toolbox.OS
import java.awt.event.KeyEvent

// The program's hotkeys; the primary modifier is Command on macOS and Ctrl elsewhere.
private val primary = if (OS.isMac()) KeyEvent.VK_META else KeyEvent.VK_CONTROL

/**
 * Escape alone, with no modifier, so a single key press is enough.
 */
val navigateBack = Hotkey(KeyEvent.VK_ESCAPE)
val navigateToSettings = Hotkey(primary, KeyEvent.VK_COMMA)
val navigateToKitchenSink = Hotkey(listOf(primary, KeyEvent.VK_SHIFT), KeyEvent.VK_K)
val checkForUpdates = Hotkey(primary, KeyEvent.VK_R)
val quitApp = Hotkey(primary, KeyEvent.VK_Q)
val changeTabToTools = Hotkey(primary, KeyEvent.VK_1)
val changeTabToProjects = Hotkey(primary, KeyEvent.VK_2)
/**
 * Shares the primary modifier with the tab shortcuts on 1 and 2 but uses Tab instead of a digit.
 */
val ChangeTab = Hotkey(primary, KeyEvent.VK_TAB)
/**
 * DragUp and DragDown share Alt+Shift and differ only in the arrow key.
 */
val DragUp = Hotkey(listOf(KeyEvent.VK_ALT, KeyEvent.VK_SHIFT), KeyEvent.VK_UP)
val DragDown = Hotkey(listOf(KeyEvent.VK_ALT, KeyEvent.VK_SHIFT), KeyEvent.VK_DOWN)
/**
 * Delete alone, with no modifier.
 */
val projectHide = Hotkey(KeyEvent.VK_DELETE)
val projectAddToFavorites = Hotkey(primary, KeyEvent.VK_D)
val updateSelectedTool = Hotkey(primary, KeyEvent.VK_U)
/**
 * Adding Shift keeps updateAll apart from updateSelectedTool, which uses the same primary+U
 * without it.
 */
val updateAll = Hotkey(listOf(primary, KeyEvent.VK_SHIFT), KeyEvent.VK_U)
val updateToolbox = Hotkey(listOf(primary, KeyEvent.VK_SHIFT), KeyEvent.VK_N)
val hideAvailableTools = Hotkey(primary, KeyEvent.VK_H)
val search = Hotkey(primary, KeyEvent.VK_F)
