package views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import compose.components.decorations.SecondaryText
import compose.navigation.Hotkey
import jewel.getUnit
import navigation.Screen

private var screenCache: Array<Screen?>? = null

// Menu entry: the text takes the free width of the row, the hotkey follows as secondary text,
// both aligned on their baseline.
@Composable
fun RowScope.MenuItemWithHotkey(
    text: String,
    hotkey: Hotkey,
) {
    Text(
        text = text,
        modifier = Modifier.alignByBaseline().weight(1f)
    )
    // A fixed gap of getUnit(2) keeps the hotkey apart from the text, which takes all the
    // remaining width.
    Spacer(Modifier.width(getUnit(2)))
    SecondaryText(hotkey.toString(), modifier = Modifier.alignByBaseline())
}
