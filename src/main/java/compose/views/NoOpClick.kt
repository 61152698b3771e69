/*
 * Shared click callback that does nothing, passed by several of the sample buttons.
 */
package compose.views

internal object NoOpClick : () -> Unit {
  // Intentionally does nothing.
  override operator fun invoke() {
  }
}
