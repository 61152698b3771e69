/*
 * Wraps the launched callback as a function object that only forwards the call.
 */
package components

class ToolsListLaunchedAction(
  private val onToolLaunched: (() -> Unit)
) : () -> Unit {
  override operator fun invoke() {
    onToolLaunched.invoke()
  }
}
