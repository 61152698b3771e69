package compose.components

import androidx.compose.material.AlertDialogProvider
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup

internal object DialogProvider : AlertDialogProvider {
    @Composable
    override fun AlertDialog(onDismissRequest: () -> Unit, content: @Composable () -> Unit) {
        Popup(
            popupPositionProvider = DialogPositionProvider,
            onDismissRequest = onDismissRequest,
            focusable = true
        ) {
            Surface(shape = DialogShape(), elevation = 24.dp) { content() }
        }
    }
}
