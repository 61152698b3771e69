/*
 * Builds a themed alert dialog on top of AlertDialog, with a fixed width, dialog colors and a row
 * holding a primary button and an optional dismiss button. The text overload wraps its string in
 * Text and hands it to the content-slot overload, which does all the layout and coloring. The
 * dismiss callback is wired to the dismiss button, to onDismissRequest and to the keyboard
 * modifier, so every way of dismissing runs the same code. DialogShape gives the theme's medium
 * shape with a fixed corner size.
 */
package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import compose.components.decorations.keyboardActions

import jewel.Button
import jewel.dialogText
import jewel.dialogTitle
import jewel.unit

import unnamed.DIALOG_BACKGROUND
import unnamed.DIALOG_TEXT_COLOR
import unnamed.DIALOG_TITLE_COLOR

/**
 * Content-slot overload. The content runs inside a LocalTextStyle provider, so any Text in it that
 * has no explicit style picks up the dialog text style and color.
 */
@Composable
fun Dialog(
    primaryButton: String,
    onPrimaryAction: () -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    dismissButton: String? = null,
    onDismissAction: () -> Unit = {},
    content: @Composable () -> Unit,
) {
    // The width is fixed and does not depend on the content. keyboardActions gets the same two
    // callbacks that the buttons use.
    AlertDialog(
        modifier = modifier.width((880.0 / 3).dp).keyboardActions(
            onPrimaryAction,
            onDismissAction,
        ),
        onDismissRequest = onDismissAction,
        buttons = {
            Row(
                modifier = Modifier.padding(
                    start = 3.unit,
                    end = 3.unit,
                    bottom = 3.unit,
                ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The ripple theme is provided only around the buttons, so the content slot keeps
                // the ripple theme it inherits.
                CompositionLocalProvider(
                    LocalRippleTheme provides DialogRippleTheme(),
                ) {
                    Button(
                        textContent = primaryButton,
                        onClick = onPrimaryAction,
                        modifier = Modifier.testTag(DialogTestTags.primaryButton),
                        primary = true,
                    )
                    // With no dismissButton label, the row holds only the primary button and no
                    // spacer. onDismissAction can still be reached through onDismissRequest and
                    // keyboardActions.
                    if (dismissButton != null) {
                        Spacer(Modifier.width(1.unit))
                        Button(
                            textContent = dismissButton,
                            onClick = onDismissAction,
                            modifier = Modifier.testTag(DialogTestTags.secondaryButton),
                        )
                    }
                }
            }
        },
        title = if (title == null) null else {
            // Passing null rather than an empty Text lets AlertDialog leave out the title slot
            // entirely.
            @Composable {
                Text(
                    text = title,
                    style = MaterialTheme.typography.dialogTitle
                        .copy(color = DIALOG_TITLE_COLOR.current()),
                )
            }
        },
        text = {
            CompositionLocalProvider(
                values = arrayOf(
                    LocalTextStyle provides MaterialTheme.typography.dialogText
                        .copy(color = DIALOG_TEXT_COLOR.current()),
                ),
                content = content,
            )
        },
        backgroundColor = DIALOG_BACKGROUND.current(),
        contentColor = DIALOG_TEXT_COLOR.current(),
        dialogProvider = DialogProvider,
    )
}

/**
 * Plain-text overload; the text is shown with the dialog text style provided by the content-slot
 * overload.
 */
@Composable
fun Dialog(
    text: String,
    primaryButton: String,
    onPrimaryAction: () -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    dismissButton: String? = null,
    onDismissAction: () -> Unit = {},
) {
    Dialog(
        primaryButton = primaryButton,
        modifier = modifier,
        title = title,
        onPrimaryAction = onPrimaryAction,
        dismissButton = dismissButton,
        onDismissAction = onDismissAction,
    ) {
        Text(text = text)
    }
}

/**
 * copy with a single CornerSize sets all four corners to the same size and keeps the theme's
 * corner kind.
 */
@Composable
fun DialogShape(): CornerBasedShape =
    MaterialTheme.shapes.medium.copy(CornerSize(1.25.unit))
