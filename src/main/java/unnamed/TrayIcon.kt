/*
 * Wraps an AWT tray icon so that creating an instance adds it to the system tray and remove takes
 * it off again. Each instance gets its own JNA pointer built from a counter. A shared map from
 * that pointer's value to the instance lets find turn a pointer back into its TrayIcon until
 * remove is called.
 */
package unnamed

import com.sun.jna.Pointer
import java.awt.Image
import java.awt.SystemTray
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

// The program's icon in the desktop's tray; its handle names it to the interop layer.
class TrayIcon(image: Image, tooltip: String, onClick: () -> Unit) {
    /**
     * Auto-sizing scales the image to the tray slot, and the tray icon's action event is forwarded
     * to onClick.
     */
    val awtIcon = java.awt.TrayIcon(image, tooltip).apply {
        isImageAutoSize = true
        addActionListener { onClick() }
    }
    /**
     * incrementAndGet starts at 1, so no icon's handle has the value 0, and no two instances share
     * a handle.
     */
    val trayIconPtr: Pointer = Pointer.createConstant(handles.incrementAndGet())

    init {
        SystemTray.getSystemTray().add(awtIcon)
        // Registration happens after the tray add, so if the add throws, find never sees the
        // instance.
        icons[Pointer.nativeValue(trayIconPtr)] = this
    }

    fun remove() {
        SystemTray.getSystemTray().remove(awtIcon)
        // After this, find returns null for this pointer.
        icons.remove(Pointer.nativeValue(trayIconPtr))
    }

    companion object {
        private val handles = AtomicLong()
        /**
         * Concurrent map, because instances can be created, removed and looked up from different
         * threads.
         */
        private val icons = ConcurrentHashMap<Long, TrayIcon>()

        /**
         * Returns null for a pointer that was never registered or whose icon was removed.
         */
        fun find(trayIconPtr: Pointer): TrayIcon? = icons[Pointer.nativeValue(trayIconPtr)]
    }
}
