package com.jetbrains.toolbox.demo

import compose.navigation.Navigator
import navigation.Screen

internal class ApplicationShortcuts3(
    private val navigator: Navigator,
) : () -> Unit {

    override operator fun invoke() {
        navigator.navigate(Screen.KitchenSink)
    }
}
