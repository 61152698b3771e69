/*
 * Draws a spinning progress indicator with an optional label beside it in one row. The text
 * overload maps an empty string to no label and passes everything to the slot overload, which
 * sizes the spinner from the text style.
 */
package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import jewel.getUnit

@Composable
fun Loader(
    text: String,
    color: Color = MaterialTheme.colors.primary,
    textStyle: TextStyle = MaterialTheme.typography.body2
) {
    // An empty string becomes null, so neither the spacer nor a label is drawn.
    Loader(
        color,
        textStyle,
        if (text.isEmpty()) null else ({ Text(text) })
    )
}

@Composable
fun Loader(
    color: Color = MaterialTheme.colors.primary,
    textStyle: TextStyle = MaterialTheme.typography.body2,
    content: (@Composable () -> Unit)? = null
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier.heightIn(min = jewel.getUnit(3)),
    ) {
        // The diameter is the font size plus 2. For example, a 14sp style gives a 16dp spinner,
        // because the sp number is read as dp and font scaling is ignored.
        CircularProgressIndicator(
            Modifier.size(Dp(textStyle.fontSize.value + 2f)),
            color = color,
            strokeWidth = getUnit(0.2)
        )
        if (content != null) {
            // The gap is added only when there is content, so a bare spinner has no trailing
            // space.
            Spacer(Modifier.width(jewel.getUnit(0.5)))
            // Providing the style lets a plain Text inside content use textStyle without being
            // passed it.
            CompositionLocalProvider(LocalTextStyle provides textStyle) {
                content()
            }
        }
    }
}
