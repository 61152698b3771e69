/*
 * Implements a small in-process event bus. subscribe adds a handler and returns a Subscription
 * whose cancel removes it, and heard mirrors whether any handler remains. fire calls handlers one
 * at a time, in subscription order, in the caller's coroutine, so a slow handler delays the rest
 * and an exception stops the loop.
 */
package com.jetbrains.toolbox

import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.CopyOnWriteArrayList

// A handle on one handler of a Signal; cancel() removes the handler.
class Subscription<T : Any> internal constructor(private val signal: Signal<T>, internal val handler: suspend (T) -> Unit) {
    fun cancel() = signal.remove(this)
}

// Something that happens, with the handlers that want to hear of it.
class Signal<T : Any> {
    /**
     * The copy-on-write list lets handlers subscribe or cancel during fire without breaking the
     * iteration in progress.
     */
    private val subscriptions = CopyOnWriteArrayList<Subscription<T>>()

    // Whether anybody listens: what is fired before that is heard by nobody.
    val heard = MutableStateFlow(false)

    fun subscribe(handler: suspend (T) -> Unit): Subscription<T> =
        Subscription(this, handler).also { subscriptions += it; heard.value = true }

    operator fun invoke(handler: suspend (T) -> Unit): Subscription<T> = subscribe(handler)

    suspend fun fire(value: T) = subscriptions.forEach { it.handler(value) }

    internal fun remove(subscription: Subscription<T>) {
        subscriptions -= subscription
        // Recomputed after each removal, so heard turns false only when the last handler leaves.
        heard.value = subscriptions.isNotEmpty()
    }
}
