/*
 * As a JNA Callback, it can be passed to native code as a function pointer.
 */
package com.jetbrains.toolbox.interop

import com.sun.jna.Callback

// Told by the operating system whether its dark mode is on.
fun interface ThemeCallback : Callback {
    fun invoke(isDark: Boolean)
}
