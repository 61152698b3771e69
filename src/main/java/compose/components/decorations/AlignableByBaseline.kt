/*
 * Lets a RowScope caller baseline-align content that may have no text baseline of its own, by
 * wrapping it in an inner Row that reports one.
 */
package compose.components.decorations

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

import jewel.unit

@Composable
fun RowScope.AlignableByBaseline(
    style: TextStyle = MaterialTheme.typography.body1,
    content: @Composable () -> Unit,
) {
    // A zero-width text in the given style supplies the baseline used for alignment
    Row(modifier = Modifier.alignByBaseline(), verticalAlignment = Alignment.Top) {
        content()
        // Top alignment puts this text at the inner row's top, so the baseline lands one line of
        // the given style below that top.
        Text(
            text = " ", modifier = Modifier.width(0.unit),
            style = style
        )
    }
}
