/*
 * Builds the window's navigator from the start screen and storage manager, plus callbacks that
 * copy saveable state into the window, refresh on tab selection and record screen closes.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.saveable.SaveableStateRegistry

import kotlinx.coroutines.launch

import navigation.NavigatorImpl
import navigation.Screen

class NavigatorFactory(
    private val toolboxWindow: ToolboxWindow,
    private val startScreen: Screen,
    private val saveableStateRegistry: SaveableStateRegistry,
) {
    operator fun invoke(): NavigatorImpl =
        NavigatorImpl(
            startScreen,
            toolboxWindow.storageManager,
            { toolboxWindow.savedState.putAll((saveableStateRegistry).performSave()) },
            { tab ->
                toolboxWindow.launch {
                    TabSelectedRefresh(
                        toolboxWindow = toolboxWindow,
                        tab = tab,
                    )()
                }
            },
            NavigationCloseTracker(toolboxWindow = toolboxWindow)::invoke,
        )
}
