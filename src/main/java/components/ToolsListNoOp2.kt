/*
 * Does nothing when invoked; being private, it is visible only in this file.
 */
package components

/**
 * No-op callback.
 */
private object ToolsListNoOp2 : () -> Unit {
    override fun invoke() { }
}
