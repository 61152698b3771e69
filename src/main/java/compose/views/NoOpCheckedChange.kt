/*
 * Checked-change callback that ignores every Boolean value it receives.
 */
package compose.views

internal object NoOpCheckedChange : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
    }
}
