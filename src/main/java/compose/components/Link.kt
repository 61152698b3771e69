/*
 * Wraps the jewel Link composable, passing every argument through unchanged and adding a hover
 * text colour read from LINK_HOVER_COLOR.
 */
package compose.components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import jewel.Link as JewelLink
import unnamed.LINK_HOVER_COLOR

/**
 * The external default is computed from url, so a non-empty url makes the link external unless the
 * caller says otherwise, while a null or empty url defaults it to false.
 */
@Composable
public fun Link(
    text: String,
    modifier: Modifier = Modifier,
    url: String? = null,
    onClick: () -> Unit = {},
    enabled: Boolean = true,
    leadingIcon: ImageVector? = null,
    leadingIconSize: Dp? = null,
    leadingIconModifier: Modifier = Modifier,
    external: Boolean = !url.isNullOrEmpty(),
    style: TextStyle = MaterialTheme.typography.body1
) {
    // Callers cannot set textHoverColor; it is read from LINK_HOVER_COLOR.current() each time this
    // body runs.
    JewelLink(
        text = text,
        modifier = modifier,
        url = url,
        onClick = onClick,
        enabled = enabled,
        leadingIcon = leadingIcon,
        leadingIconSize = leadingIconSize,
        leadingIconModifier = leadingIconModifier,
        external = external,
        style = style,
        textHoverColor = LINK_HOVER_COLOR.current()
    )
}
