package compose.views

// Ignores every value it receives
internal object NoOpStringHandler : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
