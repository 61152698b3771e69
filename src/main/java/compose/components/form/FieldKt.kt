/*
 * Lays out a form field as a vertical stack: an optional label, a control row holding the input
 * with optional leading and trailing actions, and an optional description below. The string
 * overload wraps its text arguments in entry composables and delegates to the slot overload. The
 * slot overload splits the given paddings: top and bottom go on the outer column, while start and
 * end are passed down to each section. It also owns a hover flag, tracked only when a leading
 * action exists, which drives the fade of that action inside the control row.
 */
@file:JvmName("FieldKt")

package compose.components.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.platform.LocalLayoutDirection

import compose.components.decorations.FadeInOut
import compose.components.decorations.SecondaryText

import jewel.Label
import jewel.getUnit

import unnamed.APP_HORIZONTAL_PADDING

/**
 * Horizontal inset of APP_HORIZONTAL_PADDING on both sides, with getUnit(1) above and below the
 * whole field.
 */
val DefaultFieldPaddings = PaddingValues(APP_HORIZONTAL_PADDING, getUnit(1))

/**
 * A null label drops the label section entirely. The description is always passed on, so the
 * description section is shown even for an empty string.
 */
@Composable
fun Field(
    description: String,
    modifier: Modifier = Modifier,
    paddings: PaddingValues = DefaultFieldPaddings,
    label: String? = null,
    leadingAction: @Composable (() -> Unit)? = null,
    trailingAction: @Composable (() -> Unit)? = null,
    input: @Composable RowScope.() -> Unit
) = Field(
    modifier = modifier,
    paddings = paddings,
    description = { DescriptionEntry(description) },
    label = if (label != null) {{ LabelEntry { Label(label) } }} else null,
    leadingAction = leadingAction,
    trailingAction = trailingAction,
    input = input
)

@Composable
fun Field(
    modifier: Modifier = Modifier,
    paddings: PaddingValues = DefaultFieldPaddings,
    label: (@Composable () -> Unit)? = null,
    leadingAction: (@Composable () -> Unit)? = null,
    trailingAction: (@Composable () -> Unit)? = null,
    description: (@Composable ColumnScope.() -> Unit)? = null,
    input: @Composable RowScope.() -> Unit
) {
    // Pointer hover over the field; the leading action is shown only while hovered
    val controlHover = remember { mutableStateOf(false) }
    // Only the vertical paddings are applied here. The horizontal ones are handed to each section
    // so the control row can place the leading action inside the start inset.
    Column(
        modifier = modifier.run {
            padding(
                top = paddings.calculateTopPadding(),
                bottom = paddings.calculateBottomPadding()
            ).run {
                // The move filter is attached only when there is a leading action to reveal.
                // Otherwise the modifier is unchanged and controlHover stays false. Both handlers
                // return true.
                if (leadingAction != null) {
                    pointerMoveFilter(
                        onExit = { controlHover.value = false; true },
                        onEnter = { controlHover.value = true; true }
                    )
                } else this
            }
        },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Resolving against the current layout direction makes start and end map to the correct
        // physical sides in right-to-left layouts.
        val startPadding = paddings.calculateStartPadding(LocalLayoutDirection.current)
        val endPadding = paddings.calculateEndPadding(LocalLayoutDirection.current)

        if (label != null) FieldLabel(
            paddings = PaddingValues(start = startPadding, end = endPadding),
            content = label
        )
        FieldControl(
            paddings = PaddingValues(start = startPadding, end = endPadding),
            leadingActionVisible = controlHover.value,
            leadingAction = leadingAction,
            trailingAction = trailingAction,
            input = input
        )
        // The description's end inset is a fixed getUnit(8) rather than the field's end padding,
        // so it does not follow the paddings argument on that side.
        if (description != null) FieldDescription(
            paddings = PaddingValues(start = startPadding, end = getUnit(8)),
            description = description
        )
    }
}

/**
 * Wraps the label slot in a column carrying the field's start and end insets.
 */
@Composable
private fun FieldLabel(paddings: PaddingValues, content: @Composable () -> Unit) {
    Column(
        modifier = Modifier.padding(paddings),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        content()
    }
}

@Composable
private fun FieldLabel(label: String, paddings: PaddingValues) {
    Column(
        modifier = Modifier.padding(paddings),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        LabelEntry { Label(label) }
    }
}

/**
 * Wraps the description slot in a column, giving it ColumnScope with the insets supplied by Field.
 */
@Composable
private fun FieldDescription(paddings: PaddingValues, description: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier.padding(paddings),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        description()
    }
}

/**
 * Builds the middle row, vertically centred: a leading action slot, the input, then a trailing
 * action slot.
 */
@Composable
private fun FieldControl(
    paddings: PaddingValues,
    leadingActionVisible: Boolean,
    leadingAction: @Composable (() -> Unit)? = null,
    trailingAction: @Composable (() -> Unit)? = null,
    input: @Composable RowScope.() -> Unit
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val startPadding = paddings.calculateStartPadding(LocalLayoutDirection.current)
        val endPadding = paddings.calculateEndPadding(LocalLayoutDirection.current)

        // The leading action sits in a box exactly startPadding wide, centred within it. The input
        // therefore begins at the same horizontal offset as in a field without a leading action.
        // Visibility of the action follows the hover flag through FadeInOut.
        if (leadingAction != null) {
            Row(
                modifier = Modifier.width(startPadding),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
                content = {
                    FadeInOut(leadingActionVisible,
                        content = { leadingAction() }
                    )
                }
            )
        }

        // With a leading action, the start padding is 0 because the leading box already fills that
        // inset. With a trailing action, the end padding shrinks to a getUnit(3) gap, and the
        // field's end inset moves onto the trailing row.
        Row(
            modifier = Modifier.padding(
                start = if (leadingAction == null) startPadding else getUnit(0),
                end = if (trailingAction == null) endPadding else getUnit(3)
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) { input() }

        if (trailingAction != null) {
            Row(
                modifier = Modifier.padding(end = endPadding),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ){
                trailingAction()
            }
        }
    }
}

/**
 * Vertical gap separating label and description entries from the control row.
 */
val ENTRY_VERTICAL_PADDING = getUnit(0.75)

/**
 * Shared row used by the label and description entries, with top-aligned content and
 * caller-supplied padding.
 */
@Composable
private fun FieldEntry(paddings: PaddingValues = PaddingValues(), content: @Composable RowScope.() -> Unit) {
    Row(
        modifier = Modifier.padding(paddings),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        content = content
    )
}

/**
 * Puts ENTRY_VERTICAL_PADDING below the label, between it and the control row.
 */
@Composable
fun LabelEntry(content: @Composable RowScope.() -> Unit) = FieldEntry(
    paddings = PaddingValues(bottom = ENTRY_VERTICAL_PADDING),
    content = content
)

/**
 * By default, puts ENTRY_VERTICAL_PADDING above the description. Callers can pass other paddings
 * to change the gap.
 */
@Composable
fun DescriptionEntry(
    paddings: PaddingValues = PaddingValues(top = ENTRY_VERTICAL_PADDING),
    content: @Composable RowScope.() -> Unit
) = FieldEntry(
    paddings = paddings,
    content = content
)

/**
 * Renders the text as SecondaryText within the same spacing as the slot version.
 */
@Composable
fun DescriptionEntry(
    text: String,
    paddings: PaddingValues = PaddingValues(top = ENTRY_VERTICAL_PADDING)
) = DescriptionEntry(paddings) {
    SecondaryText(text)
}
