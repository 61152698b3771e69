/*
 * Adapts AWT window events to optional Kotlin callbacks by casting each event's window to
 * ComposeWindow and passing it to the matching callback.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.ui.awt.ComposeWindow
import java.awt.event.WindowEvent
import java.awt.event.WindowListener

/**
 * Each constructor callback serves exactly one WindowListener method, and AWT calls these methods
 * on the event dispatch thread, so the callbacks run there too.
 */
class ToolboxWindowListener(
  private val onWindowOpened: ((ComposeWindow) -> Unit)? = null,
  private val onWindowClosing: ((ComposeWindow) -> Unit)? = null,
  private val onWindowClosed: ((ComposeWindow) -> Unit)? = null,
  private val onWindowIconified: ((ComposeWindow) -> Unit)? = null,
  private val onWindowDeiconified: ((ComposeWindow) -> Unit)? = null,
  private val onWindowActivated: ((ComposeWindow) -> Unit)? = null,
  private val onWindowDeactivated: ((ComposeWindow) -> Unit)? = null
) : WindowListener {
  override fun windowOpened(e: WindowEvent) {
    // When the callback is null, the safe call also skips evaluating its argument, so the window
    // is never cast for unhandled events.
    onWindowOpened?.invoke(windowFromEvent(e))
  }

  override fun windowClosing(e: WindowEvent) {
    onWindowClosing?.invoke(windowFromEvent(e))
  }

  override fun windowClosed(e: WindowEvent) {
    onWindowClosed?.invoke(windowFromEvent(e))
  }

  override fun windowIconified(e: WindowEvent) {
    onWindowIconified?.invoke(windowFromEvent(e))
  }

  override fun windowDeiconified(e: WindowEvent) {
    onWindowDeiconified?.invoke(windowFromEvent(e))
  }

  override fun windowActivated(e: WindowEvent) {
    onWindowActivated?.invoke(windowFromEvent(e))
  }

  override fun windowDeactivated(e: WindowEvent) {
    onWindowDeactivated?.invoke(windowFromEvent(e))
  }

  companion object {
    // The listener is only attached to Compose windows, so the event's window is cast directly
    private fun windowFromEvent(e: WindowEvent): ComposeWindow {
      // A window of any other type makes this throw ClassCastException out of the listener method.
      return e.window as ComposeWindow
    }
  }
}
