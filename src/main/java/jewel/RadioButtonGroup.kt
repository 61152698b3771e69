package jewel

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButtonColors
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import compose.jewel.cursor
import unnamed.SECONDARY_TEXT_COLOR

@Composable
public fun <T> RadioButtonGroup(
    items: List<RadioItem<T>>,
    selectedValue: T?,
    modifier: Modifier = Modifier,
    onCheckedChange: (T) -> Unit,
) {
    Column(modifier = modifier.selectableGroup()) {
        items.forEach {
            RadioButton(
                value = it.value,
                description = it.description,
                descriptionColor = it.descriptionColor ?: SECONDARY_TEXT_COLOR.current(),
                selected = it.value == selectedValue,
                modifier = Modifier.padding(vertical = 0.25.unit),
                enabled = it.enabled,
                onClick = { value -> onCheckedChange(value) },
                content = it.content,
            )
        }
    }
}

/**
 * Create a radio button group item to show only text on the right.
 * You can configure descriptionColor to override the default color.
 */
public fun <T> RadioItem(
    text: String,
    value: T,
    description: String? = null,
    descriptionColor: Color? = null,
    enabled: Boolean = true,
): RadioItem<T> {
    return RadioItem(
        value = value,
        description = description,
        descriptionColor = descriptionColor,
        enabled = enabled,
    ) {
        PositionedLabels.right(text, enabled)
    }
}

@Composable
private fun <T> RadioButton(
    value: T,
    descriptionColor: Color,
    modifier: Modifier = Modifier,
    description: String? = null,
    selected: Boolean = false,
    enabled: Boolean = true,
    onClick: (T) -> Unit,
    content: @Composable () -> Unit,
) {
    Column(modifier = Modifier.padding(bottom = 1.unit)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier =
            modifier
                .selectable(
                    selected = selected,
                    enabled = enabled,
                    role = Role.RadioButton,
                    onClick = { onClick(value) },
                )
                .cursor(PointerIcon.Hand, enabled = enabled),
        ) {
            RadioButton(
                selected = selected,
                onClick = { onClick(value) },
                modifier =
                Modifier
                    // Semantics are provided by the selectable row.
                    .clearAndSetSemantics { },
                enabled = enabled,
            )
            content()
        }

        if (description != null) {
            Row(verticalAlignment = Alignment.Top) {
                Spacer(modifier = Modifier.width(3.unit))
                Text(
                    text = description,
                    style = MaterialTheme.typography.body2,
                    color =
                    if (enabled) {
                        descriptionColor
                    } else {
                        LocalContentColor.current.copy(alpha = ContentAlpha.disabled)
                    },
                )
            }
        }
    }
}

/**
 * Radio button. Used to represent the selected option in a set of options.
 *
 * @param selected whether this radio button is selected or not
 * @param onClick callback to be invoked when the radio button is clicked.
 * @param modifier the [Modifier] to be applied to this radio button
 * @param enabled Controls the enabled state of this button. When `false`, this component will not
 * respond to user input, and it will appear visually disabled.
 * @param colors [RadioButtonColors] that will be used to resolve the colors used for this radio
 * button in different states. See [RadioButtonDefaults.colors].
 * @param interactionSource the [MutableInteractionSource] representing the stream of interactions
 * for this radio button.
 */
@Composable
public fun RadioButton(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    colors: RadioButtonColors =
        RadioButtonDefaults.colors(
            unselectedColor = Color(0xFFB8D1E5),
            selectedColor = MaterialTheme.colors.primary,
        ),
) {
    val dotRadius by animateDpAsState(
        targetValue = if (selected) RadioButtonDotSize / 2 else 0.dp,
        animationSpec = tween(durationMillis = RadioAnimationDuration),
    )

    val radioColor by colors.radioColor(enabled, selected)
    val selectableModifier =
        modifier.selectable(
            selected = selected,
            onClick = onClick,
            enabled = enabled,
            role = Role.RadioButton,
            interactionSource = interactionSource,
            indication = NoIndication,
        )

    Canvas(
        selectableModifier.wrapContentSize(Alignment.Center).requiredSize(RadioButtonSize),
    ) {
        // Draw the radio button stroke
        val strokeWidth = RadioStrokeWidth.toPx()
        drawCircle(
            color = radioColor,
            radius = (RadioButtonSize / 2).toPx() - strokeWidth / 2,
            style = Stroke(strokeWidth),
        )
        // Draw the radio button dot
        if (dotRadius > 0.dp) {
            drawCircle(radioColor, dotRadius.toPx() - strokeWidth / 2, style = Fill)
        }
    }
}

private const val RadioAnimationDuration = 100
private val RadioButtonSize = 16.dp
private val RadioButtonDotSize = 8.dp
private val RadioStrokeWidth = 1.dp
