/*
 * Frames the screens in a Material Scaffold using the given scaffold state and snackbar host; its
 * body hands the content padding to a ScreenHost, which draws the navigator's current screen.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHost
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.saveable.rememberSaveableStateHolder

import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo

import navigation.NavigatorImpl

class ScaffoldContent(
    private val scaffoldState: ScaffoldState,
    private val navigator: NavigatorImpl,
    private val window: ToolboxWindow,
    private val state: State<ModelJson>,
    private val updates: State<UpdateInfo>
) {
    @Composable
    operator fun invoke() {
        // Remembered across recompositions, so saved screen state outlives moves between screens.
        val holder = rememberSaveableStateHolder()
        Scaffold(
            scaffoldState = scaffoldState,
            snackbarHost = snackbarHost,
            ) { values ->
            ScreenHost(holder, navigator, window, state, updates).invoke(values)
        }
    }
}
