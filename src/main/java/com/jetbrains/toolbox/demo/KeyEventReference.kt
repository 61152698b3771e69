/*
 * Exposes a window's onKeyEvent as a function, delegating each call to it.
 */
package com.jetbrains.toolbox.demo

private class KeyEventReference(receiver: ToolboxWindow.ComposeApplicationWindow) : Function1<androidx.compose.ui.input.key.KeyEvent, Boolean> by receiver::onKeyEvent
