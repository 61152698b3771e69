/*
 * Shows every icon in Icon.allIcons as an icon button, each wrapped in a tooltip with the icon's
 * name, laid out as a column of rows. IconRows works out how many full rows of nine fit and passes
 * each [from, to) range to renderRow. It then passes one more range for any leftover icons.
 * renderRow reads the list again and renders just that slice.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.jewel.TooltipArea
import jewel.IconButton
import jewel.getUnit
import jewel.icons.Icon
import jewel.icons.allIcons

internal val IconRows: @Composable RowScope.() -> Unit = {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val icons = Icon.allIcons

        // Icons are laid out in rows of 9, with a shorter last row for the remainder
        val iconGroups = icons.size / 9
        val lastGroupSize = icons.size % 9

        var from = 0
        var to = 9

        // Example: 40 icons give four full rows, 0–9, 9–18, 18–27 and 27–36, and a last row 36–40.
        // An empty list renders no row.
        for (i in 0 until iconGroups) {
            renderRow(from, to)
            from += 9
            to += 9
        }

        if (lastGroupSize > 0) {
            renderRow(from, from + lastGroupSize)
        }
    }
}

@Composable
private fun renderRow(from: Int, to: Int) {
    // subList excludes to and throws if the range passes the list's end, so callers keep to at
    // most allIcons.size.
    val iconsSlice = Icon.allIcons.subList(from, to)

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        iconsSlice.forEach { icon ->
            TooltipArea(tooltipText = icon.name) {
                // onClick is empty, so clicking has no effect; the icon's name doubles as its
                // content description.
                IconButton(
                    imageVector = icon,
                    contentDescription = icon.name,
                    modifier = Modifier.padding(getUnit(1)),
                    onClick = {}
                )
            }
        }
    }
}
