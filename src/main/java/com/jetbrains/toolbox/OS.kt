/*
 * Reads os.name once. Each check is a prefix match on it, and kernelName treats anything that is
 * neither Windows nor Mac as Linux.
 */
package com.jetbrains.toolbox

// The operating system the program runs on.
object OS {
    private val name = System.getProperty("os.name")

    val kernelName: String = when {
        isWindows() -> "Windows"
        isMac() -> "Darwin"
        else -> "Linux"
    }
    val nameAndVersion: String = "$name ${System.getProperty("os.version")}"

    fun isWindows(): Boolean = name.startsWith("Windows")
    fun isMac(): Boolean = name.startsWith("Mac")
    fun isLinux(): Boolean = name.startsWith("Linux")
}
