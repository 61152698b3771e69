/*
 * Small byte helpers: a SHA-256 digest and a fingerprint text, which can be chained to show a
 * certificate's SHA-256 fingerprint.
 */
package com.jetbrains.toolbox.util

import java.security.MessageDigest

fun ByteArray.sha256(): ByteArray = MessageDigest.getInstance("SHA-256").digest(this)

// Bytes as colon-separated upper-case hex pairs, as certificate fingerprints are shown.
fun ByteArray.fingerprint(): String = joinToString(":") { "%02X".format(it) }
