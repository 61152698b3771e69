/*
 * Holds label text and, when invoked inside a row, renders it as a Label.
 */
package compose.components.form

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Label

internal class FieldLabelContent(
        private val text: String
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Label(text = text)
    }
}
