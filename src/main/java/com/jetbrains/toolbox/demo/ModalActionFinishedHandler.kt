/*
 * ToolboxWindowModalActionFinishedEffect subscribes this handler, so each finished modal action
 * pops one screen.
 */
package com.jetbrains.toolbox.demo

import navigation.NavigatorImpl

// Navigates back on every emitted event.
internal class ModalActionFinishedHandler(
    private val navigator: NavigatorImpl
) : (suspend (Unit) -> Unit) {
    override suspend fun invoke(unit: Unit) {
        navigator.back()
    }
}
