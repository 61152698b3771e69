package com.jetbrains.toolbox.demo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Runs the garbage collector, waits a second and runs it again.
object GcAfterDelay : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        System.gc()
        delay(1000L)
        System.gc()
    }
}
