/*
 * Renders text in the secondary text color, passing the caller's modifier, style and alignment
 * straight to Text; a null textAlign leaves Text's default alignment.
 */
package compose.components.decorations

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import unnamed.SECONDARY_TEXT_COLOR

@Composable
fun SecondaryText(
        text: String,
        modifier: Modifier = Modifier,
        style: TextStyle = MaterialTheme.typography.body2,
        textAlign: TextAlign? = null
) {
    Text(
            text = text,
            modifier = modifier,
            color = SECONDARY_TEXT_COLOR.current(),
            style = style,
            textAlign = textAlign
    )
}
