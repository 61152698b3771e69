package compose.views

internal object KitchenSinkControls5Lambda1 : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
    }
}
