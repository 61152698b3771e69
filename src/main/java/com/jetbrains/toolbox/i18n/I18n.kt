/*
 * Keeps one process-wide current I18n: setupLocale creates and stores it, and the i18n getter sets
 * up the system default locale if it is read before any setup. The tra helpers add named
 * placeholders on top of tr, and trd turns ISO dates into localized medium-style dates.
 */
package com.jetbrains.toolbox.i18n

import org.xnap.commons.i18n.I18n
import org.xnap.commons.i18n.I18nFactory
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

// The program's messages for a locale; with no message bundle shipped, each text is its own translation.
fun setupLocale(locale: Locale): I18n =
    I18nFactory.getI18n(I18nFactory::class.java, "Messages", locale, I18nFactory.FALLBACK).also { current = it }

/**
 * Replaced by every setupLocale call, so the latest call decides the language for all callers.
 */
private var current: I18n? = null

// The I18n of the language last set up.
val i18n: I18n get() = current ?: setupLocale(Locale.getDefault())

// Translates a text and fills its named placeholders, written {name}.
fun I18n.tra(text: String, vararg values: Pair<String, Any?>): String =
    values.fold(tr(text)) { result, (name, value) -> result.replace("{$name}", value.toString()) }

/**
 * A plain-function form of tra. The JVM name is needed because the extension already compiles to a
 * static tra taking the same I18n, String and array parameters.
 */
@JvmName("traOf")
fun tra(i18n: I18n, text: String, vararg values: Pair<String, Any?>): String = i18n.tra(text, *values)

// An ISO date or instant as a date in the I18n's locale; other text is left as it is.
fun I18n.trd(isoDate: String): String {
    // First reads the first ten characters as a plain date, so a date-time text is taken by its
    // date part alone. Only if that fails is the whole text read as an instant and converted in
    // the system time zone.
    val date = runCatching { LocalDate.parse(isoDate.take(10)) }
        .recoverCatching { Instant.parse(isoDate).atZone(ZoneId.systemDefault()).toLocalDate() }
        .getOrNull() ?: return isoDate
    // Formats in the I18n's own locale, not the system one, in the medium style.
    return DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale).format(date)
}
