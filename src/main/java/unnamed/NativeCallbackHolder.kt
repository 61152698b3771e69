package unnamed

import com.sun.jna.Callback

/**
 * Keeps JNA [Callback]s referenced so they stay alive while native code may call them
 */
object NativeCallbackHolder {

    private val nativeCallbacks = mutableListOf<Callback>()

    fun <T : Callback> hold(callback: T): T = callback.also { nativeCallbacks.add(it) }

    fun drop(callback: Callback) = nativeCallbacks.remove(callback)
}
