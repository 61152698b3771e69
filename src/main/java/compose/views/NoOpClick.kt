package compose.views

internal object ComposableSingletonsKitchenSinkKt27_1 : () -> Unit {
  // Intentionally does nothing.
  override operator fun invoke() {
  }
}
