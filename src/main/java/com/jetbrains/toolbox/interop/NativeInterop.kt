/*
 * Groups the platform calls into one object per operating system, with JNA types in their
 * signatures. Tray calls look up the pointer through TrayIcon.find and do nothing when no icon
 * matches.
 */
package com.jetbrains.toolbox.interop

// Stand-in for the Windows and macOS native interop (JNA). On this desktop the window needs no native styling, and
// the tray calls go to the program's java.awt tray icon that the handle names.
import com.sun.jna.Pointer
import com.sun.jna.WString
import com.sun.jna.platform.win32.WinDef.HWND
import unnamed.TrayIcon

object NativeInteropWin32 {
    fun enableVistaShadow(hwnd: HWND) {}

    // The native folder chooser; without it the path given stays chosen.
    fun selectFolder(hwnd: HWND?, initialPath: WString): WString? = initialPath

    fun removeTrayIcon(trayIconPtr: Pointer) {
        TrayIcon.find(trayIconPtr)?.remove()
    }

    fun showNotification(trayIconPtr: Pointer, title: WString, text: WString) {
        // Converts both WString values to Java strings and shows them as an information message.
        TrayIcon.find(trayIconPtr)?.awtIcon?.displayMessage(title.toString(), text.toString(), java.awt.TrayIcon.MessageType.INFO)
    }
}

object NativeInteropMacOs {
    fun allowActivation() {}
}
