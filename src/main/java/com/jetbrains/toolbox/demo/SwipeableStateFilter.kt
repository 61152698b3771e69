package com.jetbrains.toolbox.demo

import androidx.compose.material.SwipeableState

// Lets every value except swipeable states be saved.
object SwipeableStateFilter : Function1<Any, Boolean> {
    override operator fun invoke(value: Any): Boolean = value !is SwipeableState<*>
}
