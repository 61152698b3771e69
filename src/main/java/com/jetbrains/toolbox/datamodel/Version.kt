/*
 * Holds the version type and the third-party library list read from JSON; Version compares part by
 * part and keeps equals and hashCode in line with that comparison.
 */
package com.jetbrains.toolbox.datamodel

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue

// A dotted version; numeric parts compare as numbers, a missing part counts as 0.
class Version(val text: String) : Comparable<Version> {
    /**
     * Splits on both dots and dashes, and a part that is not a number becomes 0, so "1.2-beta"
     * gives [1, 2, 0].
     */
    private val parts = text.split('.', '-').map { it.toIntOrNull() ?: 0 }

    override fun compareTo(other: Version): Int {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            val c = parts.getOrElse(i) { 0 }.compareTo(other.parts.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }

    override fun equals(other: Any?) = other is Version && compareTo(other) == 0
    /**
     * Trailing zeros are dropped so that "1.2" and "1.2.0", which compare equal, also hash equal.
     */
    override fun hashCode() = parts.dropLastWhile { it == 0 }.hashCode()
    override fun toString() = text
}

// How far a user has looked at a newly offered tool.
enum class Freshness { Unseen, Revealed, Explored }

data class LibraryLicense(val name: String = "", val url: String = "")

data class Library(val name: String = "", val url: String = "", val version: String = "", val license: LibraryLicense = LibraryLicense())

fun parseThirdPartyLibraries(json: String): List<Library> = jacksonObjectMapper().readValue(json)
