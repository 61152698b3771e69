/*
 * Draws a text label in Material body1 style, dimmed when disabled; the String overload wraps its
 * text in an AnnotatedString and hands off to the AnnotatedString overload, which does all
 * drawing.
 */
package jewel

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString

@Composable
public fun Label(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // No inline content can be passed through this overload, so the empty-map default applies.
    Label(
        AnnotatedString(text = text),
        modifier = modifier,
        enabled = enabled
    )
}

@Composable
public fun Label(
    text: androidx.compose.ui.text.AnnotatedString,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    inlineContent: Map<String, InlineTextContent> = emptyMap(),
) {
    // Disabled labels keep the ambient content color but take the disabled content alpha.
    androidx.compose.material.Text(
        text, modifier = modifier,
        color = if (enabled) androidx.compose.material.LocalContentColor.current else androidx.compose.material.LocalContentColor.current.copy(
            androidx.compose.material.ContentAlpha.disabled
        ),
        inlineContent = inlineContent,
        style = MaterialTheme.typography.body1
    )
}
