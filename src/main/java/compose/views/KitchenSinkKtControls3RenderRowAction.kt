/*
 * A shared, stateless no-argument callback whose invocation does nothing.
 */
package compose.views

internal object KitchenSinkKtControls3RenderRowAction : () -> Unit {
  /**
   * Returns Unit immediately without side effects.
   */
  override fun invoke() = Unit
}
