/*
 * A () -> Unit handler whose invocation does nothing.
 */
package components

private object NoOpActionFirst : () -> Unit {

    override fun invoke() {
    }
}
