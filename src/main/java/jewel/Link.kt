/*
 * Renders a clickable row made of an optional leading icon, the link text (or a small coloured bar
 * when the text is empty) and, for external links, the ExternalLink icon. One
 * MutableInteractionSource feeds both hoverable and clickable, and is read back as hovered and
 * pressed state, which pick the colours. A click calls onClick first and then, when url is
 * non-empty, opens it through the platform UriHandler. ExternalLinkIcon sizes its icon from the
 * current text style's font size.
 */
package jewel

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import compose.jewel.cursor
import jewel.icons.Icon as Icons
import jewel.icons.icon.ExternalLink

// Clickable text in the link colour; it calls onClick and opens its address, if it has one.
@Composable
fun Link(
    text: String,
    modifier: Modifier = Modifier,
    url: String? = null,
    onClick: () -> Unit = {},
    enabled: Boolean = true,
    leadingIcon: ImageVector? = null,
    leadingIconSize: Dp? = null,
    leadingIconModifier: Modifier = Modifier,
    external: Boolean = !url.isNullOrEmpty(),
    style: TextStyle = MaterialTheme.typography.body1,
    textHoverColor: Color = MaterialTheme.colors.secondary,
) {
    val uriHandler = LocalUriHandler.current
    // Remembered, so hover and press state survive recomposition.
    val source = remember { MutableInteractionSource() }
    val hovered by source.collectIsHoveredAsState()
    val pressed by source.collectIsPressedAsState()
    // The hover colour is used only when enabled. By default textHoverColor equals secondary, so
    // hovering changes nothing unless the caller passes another colour.
    val color = if (hovered && enabled) textHoverColor else MaterialTheme.colors.secondary
    Row(
        modifier.hoverable(source, enabled).cursor(PointerIcon.Hand, enabled).clickable(source, null, enabled) {
            onClick()
            // The address is opened after onClick returns, and only for a non-empty url.
            if (!url.isNullOrEmpty()) uriHandler.openUri(url)
        },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (leadingIcon != null) {
            // A null leadingIconSize is passed as Dp.Unspecified, and the icon is tinted in the
            // same colour as the text.
            Icon(leadingIcon, null, leadingIconSize ?: Dp.Unspecified, imageModifier = leadingIconModifier, tint = color)
        }
        if (text.isEmpty()) {
            // A hidden label is empty: a plain mark in the link's colours keeps the link seen and clickable
            val mark = if (pressed && enabled) lerp(textHoverColor, Color.Black, 0.3f) else color
            // The bar is 2 × 1 units, 16 × 8 dp. When pressed it darkens 30% toward black, and
            // when disabled it drops to half alpha.
            Box(Modifier.size(2.unit, 1.unit).background(if (enabled) mark else mark.copy(alpha = 0.5f), RoundedCornerShape(2.dp)))
        } else {
            // Disabled text keeps its colour at half alpha instead of switching to a separate
            // disabled colour.
            Text(text, style = style, color = if (enabled) color else color.copy(alpha = 0.5f))
        }
        if (external) ExternalLinkIcon()
    }
}

@Composable
fun ExternalLinkIcon() {
    // The font size value becomes units divided by 8. For example, a 16 font size gives 16.unit =
    // 128.dp, and 128 / 8 = 16.dp, so the icon matches the text size.
    Icon(Icons.ExternalLink, null, LocalTextStyle.current.fontSize.value.unit / 8)
}
