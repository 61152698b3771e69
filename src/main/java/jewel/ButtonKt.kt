/*
 * Draws a labelled button as one of three Material variants (filled, text or outlined), chosen by
 * the primary and text flags. All three branches share the same modifier chain, elevation, shape,
 * padding and text styling, and differ only in the composable used and its default colors. One
 * remembered interaction source feeds both the hover indication and the Material button, so both
 * react to the same presses and hovers.
 */
package jewel

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material.Button as MaterialButton
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import compose.components.decorations.hoverIndication
import compose.jewel.cursor

/**
 * Default padding for every variant: nothing vertical, so the height comes from minHeight.
 */
val ButtonPaddingValues = PaddingValues(vertical = 0.unit, horizontal = 2.unit)

/**
 * Flags are checked in order, primary first, then text, so primary = true with text = true still
 * gives a filled button. danger only changes the default colors of the text and outlined variants,
 * and a non-null colors argument replaces all default colors, danger included.
 */
@Composable
fun Button(
	textContent: String,
	onClick: () -> Unit,
	modifier: Modifier = Modifier,
	shape: CornerBasedShape = MaterialTheme.shapes.small,
	minHeight: Dp = 3.unit,
	contentPadding: PaddingValues = ButtonPaddingValues,
	contentStyle: TextStyle = MaterialTheme.typography.body2,
	elevation: ButtonElevation = ButtonDefaults.elevation(0.dp, 0.dp, 0.dp),
	enabled: Boolean = true,
	primary: Boolean = false,
	text: Boolean = false,
	danger: Boolean = false,
	colors: ButtonColors? = null,
) {
	// Remembered so the same source survives recomposition; a fresh one on each pass would drop
	// hover and press state mid-interaction.
	val source = remember { MutableInteractionSource() }
	// Each branch passes enabled to hoverIndication and cursor as well as to the button.
	if (primary) MaterialButton(
		onClick = onClick,
		modifier = modifier
			.hoverIndication(source, enabled)
			.heightIn(minHeight)
			.cursor(PointerIcon.Hand, enabled),
		enabled = enabled,
		interactionSource = source,
		elevation = elevation,
		shape = shape,
		colors = colors ?: ButtonDefaults.buttonColors(),
		contentPadding = contentPadding,
		content = { Text(textContent, style = contentStyle) },
	)
	else if (text) TextButton(
		onClick = onClick,
		modifier = modifier
			.hoverIndication(source, enabled)
			.heightIn(minHeight)
			.cursor(PointerIcon.Hand, enabled),
		enabled = enabled,
		interactionSource = source,
		elevation = elevation,
		shape = shape,
		colors = colors ?: if (danger) ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colors.onError)
			else ButtonDefaults.textButtonColors(),
		contentPadding = contentPadding,
		content = { Text(textContent, style = contentStyle) },
	)
	else OutlinedButton(
		onClick = onClick,
		modifier = modifier
			.hoverIndication(source, enabled)
			.heightIn(minHeight)
			.cursor(PointerIcon.Hand, enabled),
		enabled = enabled,
		interactionSource = source,
		elevation = elevation,
		shape = shape,
		colors = colors ?: if (danger) ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colors.onError)
			else ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colors.onSurface),
		contentPadding = contentPadding,
		content = { Text(textContent, style = contentStyle) },
	)
}
