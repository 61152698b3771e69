@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.toolbox.platform

import androidx.compose.ui.awt.ComposeWindow
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.interop.NativeInteropWin32
import com.sun.jna.Pointer
import com.sun.jna.platform.win32.User32
import com.sun.jna.platform.win32.WinDef.HWND
import com.sun.jna.platform.win32.WinUser
import java.awt.peer.ComponentPeer
import org.tinylog.kotlin.Logger
import sun.awt.AWTAccessor
import sun.awt.windows.WComponentPeer

/**
 * Configures the native Windows styles and z-order of the provided [ComposeWindow].
 * Outside [windowMode] the window becomes a topmost window that does not take activation.
 */
public fun setupWindowPlatformSpecific(window: ComposeWindow, windowMode: Boolean) {
  if (!OS.isWindows()) return
  try {
    val componentPeer = AWTAccessor.getComponentAccessor().getPeer<ComponentPeer>(window)
    // on Windows the peer is a WComponentPeer, which exposes the native window handle
    val hwnd = HWND(Pointer((componentPeer as WComponentPeer).hWnd))
    val gwlExStyle = if (windowMode) 0 else WS_EX_NOACTIVATE or WS_EX_TOPMOST
    User32.INSTANCE.SetWindowLong(hwnd, WinUser.GWL_EXSTYLE, gwlExStyle)
    User32.INSTANCE.SetWindowPos(
      hwnd,
      if (windowMode) HWND_TOP else HWND_TOPMOST,
      0, 0, 0, 0,
      3 // SWP_NOSIZE or SWP_NOMOVE
    )
    NativeInteropWin32.enableVistaShadow(hwnd)
  } catch (e: Throwable) {
    Logger.error(e)
  }
}

public const val WS_EX_NOACTIVATE: Int = 134217728

public val HWND_TOPMOST: HWND = HWND(Pointer.createConstant(-1))

public const val WS_EX_TOPMOST: Int = 8

public val HWND_TOP: HWND = HWND(Pointer.createConstant(0))
