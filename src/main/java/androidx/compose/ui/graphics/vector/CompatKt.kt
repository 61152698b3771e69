/*
 * Holds a top-level, nullable array of three screen slots, all initially null.
 */
@file:JvmName("CompatKt")

package androidx.compose.ui.graphics.vector

import navigation.Screen

var screens: Array<Screen?>? = arrayOfNulls(3)
