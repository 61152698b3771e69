/*
 * Builds a button-styled link on top of Link with no URL or icon, a required click callback and
 * body2 text by default.
 */
package compose.components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

@Composable
public fun LinkButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    external: Boolean = false,
    style: TextStyle = MaterialTheme.typography.body2
) {
    // Since url is left null, external comes only from this function's own parameter, which
    // defaults to false.
    Link(
        text = text,
        onClick = { onClick() },
        modifier = modifier,
        enabled = enabled,
        external = external,
        style = style
    )
}
