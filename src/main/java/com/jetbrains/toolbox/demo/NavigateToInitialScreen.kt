/*
 * Opens the configured start screen when invoked, but skips navigation when that screen is Main or
 * already current, so it never navigates to the screen already shown.
 */
package com.jetbrains.toolbox.demo

import kotlinx.coroutines.CoroutineScope
import navigation.NavigatorImpl
import navigation.Screen

internal class NavigateToInitialScreen(
    private val startScreen: Screen,
    private val navigator: NavigatorImpl,
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        if (startScreen != Screen.Main && navigator.current.value != startScreen) {
            navigator.navigate(startScreen)
        }
    }
}
