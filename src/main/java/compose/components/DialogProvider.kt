/*
 * Shows alert dialogs in a focusable Popup centred by DialogPositionProvider. The top-level
 * AlertDialog stacks the optional title, the optional text and the buttons in a Column using the
 * given colours. It hands that Column to DialogProvider.AlertDialog, which puts it on an elevated
 * Surface.
 */
package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup

internal object DialogProvider {
    @Composable
    fun AlertDialog(onDismissRequest: () -> Unit, content: @Composable () -> Unit) {
        // Focusable, so the popup can take keyboard focus, and dismissal is reported through
        // onDismissRequest.
        Popup(
            popupPositionProvider = DialogPositionProvider,
            onDismissRequest = onDismissRequest,
            focusable = true
        ) {
            Surface(shape = DialogShape(), elevation = 24.dp) { content() }
        }
    }
}

// The alert dialog laid out in the popup of its provider (the library dropped its own provider-taking form).
@Composable
internal fun AlertDialog(
    onDismissRequest: () -> Unit,
    buttons: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    title: (@Composable () -> Unit)? = null,
    text: (@Composable () -> Unit)? = null,
    backgroundColor: Color,
    contentColor: Color,
    dialogProvider: DialogProvider,
) = dialogProvider.AlertDialog(onDismissRequest) {
    // The caller's modifier comes before the background, so any padding it adds lies outside the
    // coloured area.
    Column(modifier.background(backgroundColor)) {
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            // The title has no bottom padding because the text block's 24dp top padding supplies
            // the gap. A null slot adds no space.
            title?.let { Column(Modifier.padding(start = 24.dp, top = 24.dp, end = 24.dp)) { it() } }
            text?.let { Column(Modifier.padding(24.dp)) { it() } }
            buttons()
        }
    }
}
