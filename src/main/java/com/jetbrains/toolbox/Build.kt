/*
 * Loads the build resource once, when the object is first used; a missing resource or missing key
 * leaves each value at its default.
 */
package com.jetbrains.toolbox

import java.util.Properties

// The program's own build: its version comes from the build file (resource build.properties).
object Build {
    private val properties = Properties().apply {
        // The safe call means that when there is no resource, the Properties stay empty instead of
        // throwing.
        Build::class.java.getResourceAsStream("/build.properties")?.use { load(it) }
    }

    val version: String = properties.getProperty("version", "0.0")
    val buildYear: String = properties.getProperty("year", "")
    val applicationFullNameVersion: String = "${properties.getProperty("name", "")} $version"

    /**
     * A version such as 1.2-SNAPSHOT counts; 1.2 and the 0.0 default do not.
     */
    fun isSNAPSHOT(): Boolean = version.endsWith("SNAPSHOT")
}
