package com.jetbrains.toolbox.demo

import navigation.NavigatorImpl

// Navigates back on every emitted event.
private class ToolboxWindowBackCollector(
    private val navigator: NavigatorImpl
) : (suspend (Unit) -> Unit) {
    override suspend fun invoke(unit: Unit) {
        navigator.back()
    }
}
