/*
 * A () -> Unit handler whose invocation does nothing.
 */
package components

private object NoOpActionSecond : () -> Unit {

    override fun invoke() {
    }
}
