/*
 * A plain action that navigates to the kitchen sink screen each time it is invoked.
 */
package com.jetbrains.toolbox.demo

import compose.navigation.Navigator
import navigation.Screen

internal class OpenKitchenSinkAction(
    private val navigator: Navigator,
) : () -> Unit {

    override operator fun invoke() {
        navigator.navigate(Screen.KitchenSink)
    }
}
