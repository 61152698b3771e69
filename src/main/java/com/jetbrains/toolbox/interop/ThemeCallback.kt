package com.jetbrains.toolbox.interop

// Told by the operating system whether its dark mode is on.
fun interface ThemeCallback {
    fun invoke(isDark: Boolean)
}
