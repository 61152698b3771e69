/*
 * One shared instance serves any header that needs a click handler but must ignore clicks.
 */
package components

/**
 * No-op callback.
 */
internal object NoOpHeaderClick : () -> Unit {
    override fun invoke() { }
}
