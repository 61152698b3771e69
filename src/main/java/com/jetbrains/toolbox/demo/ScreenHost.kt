/*
 * Draws the current screen inside a saveable-state scope keyed by the screen's class name plus its
 * id, so each screen instance keeps its own saved UI state across leaving and returning.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.saveable.SaveableStateHolder

import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo

import navigation.NavigatorImpl

class ScreenHost(
    private val stateHolder: SaveableStateHolder,
    private val navigator: NavigatorImpl,
    private val window: ToolboxWindow,
    private val state: State<ModelJson>,
    private val updates: State<UpdateInfo>,
) {
    @Composable
    operator fun invoke(values: PaddingValues) {
        stateHolder.SaveableStateProvider(navigator.current.value.javaClass.name + navigator.current.value.id) {
            // A new ScreenContent is built on each composition; it holds no state of its own.
            ScreenContent(navigator, window, state, updates).invoke()
        }
    }
}
