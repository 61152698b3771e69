package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator

class TabSwitchOnRightSwitch(
    private val onSwitch: (POSITIONS, EventGenerator) -> Unit,
) : () -> Unit {
    override fun invoke() = onSwitch(POSITIONS.RIGHT, EventGenerator.Mouse)
}
