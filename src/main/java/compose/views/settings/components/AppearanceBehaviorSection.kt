/*
 * Renders two settings fields, a three-way theme toggle and a language drop-down. Both read the
 * current settings from the collected flow and write each change back through
 * updateSettingsAndWrite, copying only the ui part so the other settings stay as they were.
 */
package compose.views.settings.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import compose.components.form.Field
import compose.jewel.ToggleButtonGroup
import compose.jewel.ToggleButtonItem
import java.util.Locale
import jewel.DropdownItem
import jewel.Select

// The languages the window can be shown in
private val languages = listOf("en", "de", "es", "fr", "ja", "ko", "zh")

// Appearance: the theme, which ThemeManagerImpl follows, and the language of the window's I18n
@Composable
fun AppearanceBehaviorSection(updates: UpdateInfo) {
    val settingsManager = LocalSettingsManager.current
    val i18n = LocalI18n.current
    // Collecting as state recomposes the section whenever the settings flow emits, so the selected
    // theme and language also follow changes made elsewhere.
    val settings by settingsManager.settings.collectAsState()
    Field(i18n.tr("Theme")) {
        ToggleButtonGroup(
            settings.ui.theme,
            listOf(ToggleButtonItem(Theme.Light, i18n.tr("Light")), ToggleButtonItem(Theme.Auto, i18n.tr("Auto")), ToggleButtonItem(Theme.Dark, i18n.tr("Dark"))),
        ) { theme -> settingsManager.updateSettingsAndWrite { it.copy(ui = it.ui.copy(theme = theme)) } }
    }
    Field(i18n.tr("Language")) {
        // Each language name is shown in its own language; for example, tag "de" is displayed
        // through getDisplayLanguage of the German locale.
        Select(
            languages.map { tag -> DropdownItem(tag) { Text(Locale.forLanguageTag(tag).getDisplayLanguage(Locale.forLanguageTag(tag))) } },
            settings.ui.language,
            { language -> settingsManager.updateSettingsAndWrite { it.copy(ui = it.ui.copy(language = language)) } },
        )
    }
}
