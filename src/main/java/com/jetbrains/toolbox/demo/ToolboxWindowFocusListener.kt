/*
 * Turns window focus changes into shown or hidden callbacks. In window mode, gaining focus reports
 * shown; otherwise, losing focus reports hidden. Each event's window must be a ComposeWindow, or
 * the cast throws.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.ui.awt.ComposeWindow
import java.awt.event.WindowEvent
import java.awt.event.WindowFocusListener

public class ToolboxWindowFocusListener(
  private val windowMode: Boolean,
  private val onWindowShown: (ComposeWindow) -> Unit,
  private val onWindowHidden: (ComposeWindow) -> Unit
) : WindowFocusListener {
  /**
   * Gates only the hidden callback; shown reports ignore it.
   */
  public var enabled: Boolean = true

  override fun windowGainedFocus(e: WindowEvent): Unit = if (windowMode) {
    onWindowShown(e.window as ComposeWindow)
  } else {
    Unit
  }

  /**
   * For example, windowMode false with enabled true calls onWindowHidden; setting enabled false
   * suppresses it.
   */
  override fun windowLostFocus(e: WindowEvent): Unit = if (!windowMode && enabled) {
    onWindowHidden(e.window as ComposeWindow)
  } else {
    Unit
  }
}
