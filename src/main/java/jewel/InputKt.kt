/*
 * Renders a single-line text input with a bottom indicator line, an optional floating label and an
 * optional placeholder. The String overload keeps its own TextFieldValue state, reports text per
 * keystroke through onInput and on focus loss through onChange, then delegates to the
 * TextFieldValue overload. That overload builds the field on BasicTextField and shares one
 * interaction source between the field and the theme colors, so focus drives the label position,
 * the colors and the indicator thickness. The minimum height comes from computeInputHeight, which
 * leaves room above the text for the raised label.
 */
package jewel

import androidx.compose.animation.core.animateIntOffsetAsState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween

/**
 * Indicator stroke while focused; it also sets the field's vertical padding, so the thickest line
 * still fits under the content.
 */
private val MAX_INDICATOR_WIDTH = 2.dp
/**
 * Indicator stroke while unfocused.
 */
private val MIN_INDICATOR_WIDTH = 1.dp

@Composable
public fun Input(
    value: String,
    modifier: Modifier = Modifier,
    onInput: ((String) -> Unit)? = null,
    onChange: ((String) -> Unit)? = null,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    placeholder: String? = null,
    isError: Boolean = false,
    textStyle: TextStyle = MaterialTheme.typography.body1,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    // Remembered without a key, so cursor and selection survive recompositions; only the text is
    // swapped when the caller's value changes.
    val state = remember {
        mutableStateOf(
            TextFieldValue(
                value
            )
        )
    }
    // a new value from the caller (a reset, an update elsewhere) replaces the text being edited
    remember(value) { if (state.value.text != value) state.value = TextFieldValue(value) }
    val contents = state.value
    // Fires onChange only when focus is lost and the edited text differs from the caller's value.
    // With value "a", typing "ab" and then leaving calls onChange("ab"). Editing back to "a"
    // before leaving calls nothing.
    val oC = remember(value, state, onChange) {
        { focusState: FocusState ->
            if (
                !focusState.hasFocus &&
                value != state.value.text
            ) {
                onChange?.invoke(
                    state.value.text
                )
            }
        }
    }

    Input(
        value = contents,
        modifier = modifier.onFocusChanged(oC),
        onValueChange = remember(state, value, onInput) {
            { it: TextFieldValue ->
                state.value = it
                // Compares against the caller's value rather than the previous edit. A cursor move
                // with unchanged text does not call onInput.
                if (value != it.text) onInput?.invoke(
                    it.text
                )
            }
        },
        enabled = enabled,
        readOnly = readOnly,
        label = label,
        placeholder = placeholder,
        isError = isError,
        textStyle = textStyle,
        visualTransformation = visualTransformation,
    )
}

@Composable
public fun Input(
    value: TextFieldValue,
    modifier: Modifier = Modifier,
    onValueChange: (TextFieldValue) -> Unit,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    placeholder: String? = null,
    isError: Boolean = false,
    textStyle: TextStyle = MaterialTheme.typography.body1,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    // Gap derived from the font size number. A 16sp style gives about 6.67, which is later used as
    // a dp amount.
    val spacer = textStyle.fontSize.value / 2.4f
    // The same source is passed to BasicTextField and to the color lookups, so both see the same
    // focus and interaction state.
    val iS = remember { MutableInteractionSource() }
    val isFocused by iS.collectIsFocusedAsState()

    val labelOffset by
    animateIntOffsetAsState(
        label
            ?.let {
                // The label rises when there is text or focus, and rests over the empty field
                // otherwise. For 16sp the target is (0, -(16 + 6.67).toInt()) = (0, -22). Without
                // a label the offset is always zero.
                if (value.text.isNotEmpty() || isFocused)
                    IntOffset(
                        0,
                        -(textStyle.fontSize.value + spacer).toInt()
                    ) else IntOffset.Zero
            } ?: IntOffset.Zero,
        defaultTween(),
    )

    // These colors are State values read while drawing, so interaction changes recolor the field.
    val colors = TextFieldDefaults.textFieldColors()

    val cT = colors.textColor(enabled)
    val labelColor = colors.labelColor(enabled, isError, iS)
    val placeholderColor = colors.placeholderColor(enabled)
    val indicatorColor = colors.indicatorColor(enabled, isError, iS)

    BasicTextField(
        value = value,
        onValueChange = remember<(TextFieldValue) -> Unit>(value, onValueChange) {
            {
                // Drops updates equal to the current value, comparing text, selection and
                // composition, so onValueChange only sees real changes.
                if (value != it) onValueChange(it)
            }
        },
        modifier = modifier
            .pointerHoverIcon(PointerIcon.Text)
            .padding(vertical = MAX_INDICATOR_WIDTH)
            .drawBehind(remember<DrawScope.() -> Unit>(isFocused, indicatorColor) {
                {
                    val strokeWidth = if (isFocused)
                        MAX_INDICATOR_WIDTH.toPx() else
                        MIN_INDICATOR_WIDTH.toPx()

                    // Half the stroke below the content bottom puts the line's top edge at the
                    // content edge, so the line is drawn into the bottom padding.
                    val y = size.height + strokeWidth / 2

                    drawLine(
                        color = indicatorColor.value,
                        start = Offset(0f, y),
                        end = Offset(size.width, y),
                        strokeWidth = strokeWidth
                    )
                }
            })
            .sizeIn(
                minWidth = TextFieldDefaults.MinWidth,
                minHeight = computeInputHeight(
                    textStyle,
                    label,
                    spacer
                ),
            ),
        enabled = enabled,
        readOnly = readOnly,
        textStyle = textStyle.copy(
            color = cT.value
        ),
        singleLine = true,
        visualTransformation = visualTransformation,
        interactionSource = iS,
        cursorBrush = SolidColor(indicatorColor.value),
        decorationBox = {
            Box(
                modifier =
                Modifier.padding(bottom = spacer.dp),
                contentAlignment = Alignment.BottomStart
            ) {
                // Aligned to bottom-start and shifted by the animated offset, whose integer
                // components are applied as dp.
                label?.let {
                    Text(
                        it,
                        modifier = Modifier
                            .offset(
                                labelOffset.x.dp,
                                labelOffset.y.dp,
                            ),
                        color = labelColor.value,
                        softWrap = false,
                        style = textStyle,
                    )
                }
                // A placeholder appears only when it is non-empty and the field is empty. When
                // there is a label, it shows only while focused, because the resting label
                // otherwise occupies the same spot.
                placeholder?.takeUnless { it.isEmpty() }
                    ?.takeIf {
                        value.text.isEmpty()
                    }
                    ?.let {
                        FadeInOut(visible = label == null || isFocused) {
                            Text(
                                it,
                                color = placeholderColor.value,
                                softWrap = false,
                                style = textStyle
                            )
                        }
                    }
                Text(
                    modifier = Modifier
                        .width(getUnit(0)),
                    text = " ",
                    style = textStyle,
                )
                // The editable text is drawn last, so it sits above the label and placeholder in
                // the Box.
                it()
            }
        }
    )
}

// Minimum height of one line of text, plus room for the floating label when there is one.
private fun computeInputHeight(
    textStyle: TextStyle,
    label: String?,
    spacer: Float,
) =
    (textStyle.fontSize.value.let {
        (if (label != null) spacer + it else .0f) + spacer + it
    } + spacer).dp
