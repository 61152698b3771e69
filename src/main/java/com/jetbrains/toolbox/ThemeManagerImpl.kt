/*
 * Exposes whether the dark theme is active as Compose state. The value comes from the user's theme
 * setting, or from the last system flag when the setting is Auto. It is re-evaluated on each
 * settings emission and on each native theme callback.
 */
package com.jetbrains.toolbox

import androidx.compose.runtime.mutableStateOf
import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.interop.ThemeCallback
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class ThemeManagerImpl(private val settingsManager: SettingsManager) : ThemeManager {

    private val isDarkThemeState = mutableStateOf(false)
    /**
     * Last value reported by the native callback; false until it first fires, so Auto starts
     * light.
     */
    private var systemIsDark = false

    init {
        evaluateTheme(settingsManager.settings.value.ui.theme)

        settingsManager.launch {
            settingsManager.settings.collect { userSettings ->
                 evaluateTheme(userSettings.ui.theme)
            }
        }
    }

    override fun isDarkTheme(): Boolean {
        return isDarkThemeState.value
    }

    private fun setDarkTheme(value: Boolean) {
        isDarkThemeState.value = value
    }

    private fun evaluateTheme(userSelectedTheme: Theme) {
        val isDarkTheme = when (userSelectedTheme) {
            Theme.Light -> false
            Theme.Dark -> true
            Theme.Auto -> systemIsDark
        }

        setDarkTheme(isDarkTheme)
    }

    override val nativeThemeCallback = ThemeCallback { isDarkTheme: Boolean ->
        systemIsDark = isDarkTheme
        // The current setting is re-read, so a system change only alters the result under Auto.
        evaluateTheme(settingsManager.settings.value.ui.theme)
    }
}
