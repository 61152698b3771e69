/*
 * Invoking it has no effect; private, so only this file can use it.
 */
package components

/**
 * No-op callback.
 */
private object ToolsListNoOp3 : () -> Unit {
    override fun invoke() { }
}
