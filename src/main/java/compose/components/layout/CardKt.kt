/*
 * Lays out a card with an optional icon, a title row with an optional action, a description, and
 * optional links below. The String overload wraps its description in SecondaryText and passes
 * everything else to the slot overload, which does all the layout. Spacing is given in getUnit
 * multiples, and the icon constants also set how far the links are indented.
 */
package compose.components.layout

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import compose.components.decorations.SecondaryText

import jewel.getUnit

/**
 * Only the description type differs, and every other argument is passed through unchanged, so both
 * overloads draw the same layout.
 */
@Composable
public fun Card(
    name: String,
    description: String,
    modifier: Modifier = Modifier,
    icon: (@Composable () -> Unit)? = null,
    action: (@Composable () -> Unit)? = null,
    links: (@Composable () -> Unit)? = null
) {
    Card(
        name,
        { SecondaryText(description) },
        modifier,
        icon,
        action,
        links
    )
}

@Composable
public fun Card(
    name: String,
    description: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    icon: (@Composable () -> Unit)? = null,
    action: (@Composable () -> Unit)? = null,
    links: (@Composable () -> Unit)? = null
) {
    Column(modifier) {
        Row {
            if (icon != null) {
                icon.let {
                    // The icon is placed in a fixed CARD_ICON_SIZE box followed by
                    // ICON_END_INDENT, whatever size the slot content asks for.
                    Row(Modifier.padding(end = ICON_END_INDENT)
                        .size(CARD_ICON_SIZE)) {
                        it()
                    }
                }
            }
            Column {
                Row {
                    // Weight 1f gives the title all the width the action leaves and pushes the
                    // action to the end. heightIn keeps this row at least 3 units tall.
                    Row(Modifier.weight(1f).heightIn(min = 3.getUnit())) {
                        Text(
                            name,
                            Modifier.padding(top = 1.dp),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    action?.let { action ->
                        Row(Modifier.padding(start = ACTION_START_INDENT)) {
                            action()
                        }
                    }
                }
                Row(Modifier.padding(top = 0.5.getUnit())) {
                    description()
                }
            }
        }
        links?.let { links ->
            // Links line up with the text column when an icon is shown
            val indentStart = if (icon != null) CARD_ICON_SIZE + ICON_END_INDENT else 0.getUnit()
            Row(Modifier.padding(start = indentStart, top = 0.75.getUnit())) {
                links()
            }
        }
    }
}

/**
 * Public so callers can size their icons to match, while the indents stay private.
 */
public val CARD_ICON_SIZE = 6.getUnit()
private val ICON_END_INDENT = 2.getUnit()
private val ACTION_START_INDENT = 1.getUnit()
