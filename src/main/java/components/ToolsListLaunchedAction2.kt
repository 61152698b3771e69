/*
 * Function object that forwards each invocation unchanged to the launched callback.
 */
package components

class ToolsListLaunchedAction2(
  private val onToolLaunched: (() -> Unit)
) : () -> Unit {
  override operator fun invoke() {
    onToolLaunched.invoke()
  }
}
