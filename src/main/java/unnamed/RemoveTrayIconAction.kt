/*
 * A function value that removes the given tray icon through Win32 native interop.
 */
package unnamed

import com.jetbrains.toolbox.interop.NativeInteropWin32

internal class RemoveTrayIconAction(
    private val trayIcon: TrayIcon
) : () -> Unit {
    override fun invoke() {
        NativeInteropWin32.removeTrayIcon(trayIcon.trayIconPtr)
    }
}
