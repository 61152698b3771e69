package components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import compose.jewel.HotkeyTooltip
import compose.jewel.TextTooltip
import compose.navigation.updateSelectedTool
import kotlin.jvm.internal.Lambda

class InstalledToolTooltip(private val selected: Boolean, private val tooltip: String) :
    Lambda<Unit>(2), Function2<Composer?, Int, Unit> {
    @Composable
    override fun invoke(composer: Composer?, changed: Int) {
        if (selected) {
            HotkeyTooltip(tooltip, updateSelectedTool, composer, 0x40)
        } else {
            TextTooltip(tooltip, composer, 0)
        }
    }
}
