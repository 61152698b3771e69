package components

/**
 * No-op callback.
 */
private object ToolsListNoOp1 : () -> Unit {
    override fun invoke() { }
}
