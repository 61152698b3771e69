/*
 * Renders a snackbar styled as a dialog, with the message split into a title row over a body row
 * and an optional action label split into up to two buttons shown beneath the text. Enter and
 * Escape, like the confirm and dismiss buttons, call performAction and dismiss on the same
 * SnackbarData. This means the keyboard and the mouse settle the snackbar the same way.
 * Background, text colors, shape and ripple come from dialog theme values read during composition.
 */
package compose.components.snackbars

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarData
import androidx.compose.material.Text
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.Strings
import compose.components.DialogRippleTheme
import compose.components.DialogShape
import compose.components.decorations.keyboardActions
import jewel.Button
import jewel.dialogText
import jewel.dialogTitle
import jewel.unit
import unnamed.DIALOG_BACKGROUND
import unnamed.DIALOG_TEXT_COLOR
import unnamed.DIALOG_TITLE_COLOR

/**
 * Callers must pass data whose message splits into a non-null first and second part, since both
 * are asserted non-null and composition throws otherwise.
 */
@Composable
public fun DismissableSnackbar(
    data: SnackbarData,
    modifier: Modifier = Modifier
) {
    // Captured once so that, with no action label, the action slot is null and no button row is
    // composed at all.
    val actionLabel = data.actionLabel
    Snackbar(
        modifier = modifier.padding(2.unit).keyboardActions(
            onEnter = { data.performAction() },
            onEscape = { data.dismiss() }
        ),
        content = {
            // The message holds a title and a body, shown on separate rows
            val strings = Strings.split(data.message)
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // A message with no first part makes this assertion throw a
                    // NullPointerException.
                    Text(
                        text = strings.first!!,
                        style = MaterialTheme.typography.dialogTitle.copy(color = DIALOG_TITLE_COLOR.current())
                    )
                }

                // Keeps the title and body visually apart by a fixed fraction of the dialog unit.
                Spacer(modifier = Modifier.height(0.75.unit))

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The body, like the title, is required, so a single-part message fails here.
                    Text(
                        text = strings.second!!,
                        style = MaterialTheme.typography.dialogText.copy(color = DIALOG_TEXT_COLOR.current()))
                }
            }
        },
        action = actionLabel?.let {
            {
                // The provider wraps only the buttons, so the dialog ripple applies to them and
                // not to the message text.
                CompositionLocalProvider(
                    LocalRippleTheme provides DialogRippleTheme(),
                ) {

                    Row(
                        modifier = Modifier
                            .padding(bottom = 1.25.unit)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The action label holds the labels of the confirm and the dismiss button
                        val strings = Strings.split(actionLabel)
                        // Each button appears only when its part of the label exists. For example,
                        // a label that splits into only a first part yields one primary confirm
                        // button.
                        val confirmLabel = strings.first
                        if (confirmLabel != null) {
                            Button(
                                textContent = confirmLabel,
                                onClick = { data.performAction() },
                                primary = true,
                            )
                        }
                        val dismissLabel = strings.second
                        // The gap is added only between two buttons, so a lone button has no
                        // trailing space.
                        if (confirmLabel != null && dismissLabel != null) {
                            Spacer(Modifier.width(1.unit))
                        }
                        // This button has the same effect as pressing Escape, since both call
                        // dismiss.
                        if (dismissLabel != null) {
                            Button(
                                textContent = dismissLabel,
                                onClick = { data.dismiss() },
                            )
                        }
                    }
                }
            }
        },
        shape = DialogShape(),
        backgroundColor = DIALOG_BACKGROUND.current(),
        actionOnNewLine = true
    )
}
