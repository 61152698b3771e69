/*
 * Builds an I18n from the UI language tag in the current settings, reading the settings state
 * afresh on every call.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.State

import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.i18n.setupLocale

import org.xnap.commons.i18n.I18n
import java.util.Locale

class I18nFactory(
    private val settingsDelegate: State<SelfSettings>,
) {
    operator fun invoke(): I18n = setupLocale(Locale.forLanguageTag(settingsDelegate.value.ui.language))
}
