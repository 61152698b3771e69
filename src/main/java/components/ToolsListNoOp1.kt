package components

/**
 * No-op callback.
 */
internal object ToolsListNoOp1 : () -> Unit {
    override fun invoke() { }
}
