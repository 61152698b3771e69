/*
 * Reports whether the dark theme is on and exposes the native ThemeCallback.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.interop.ThemeCallback

interface ThemeManager {
    fun isDarkTheme(): Boolean
    val nativeThemeCallback: ThemeCallback
}
