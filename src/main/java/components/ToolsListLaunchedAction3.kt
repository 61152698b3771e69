/*
 * Adapter that runs the given launched callback when invoked, adding nothing else.
 */
package components

class ToolsListLaunchedAction3(
  private val onToolLaunched: (() -> Unit)
) : () -> Unit {
  override operator fun invoke() {
    onToolLaunched.invoke()
  }
}
