/*
 * Renders troubleshooting text whose hover and tap handling depends on where the pointer falls
 * within the laid-out text. Each layout pass stores its result in the shared layoutResult state,
 * which the hover action and the tap handler read to hit-test pointer positions. The hover action
 * receives the shared colour and cursor states, and the exit action receives the cursor state. A
 * tap accepted by copyButtonHovered cancels the account login, fetches a manual authorization URL
 * and copies it through the given scope.
 */
package compose.views.settings.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider

import components.CopyToClipboardScope

import compose.jewel.cursor

import kotlinx.coroutines.runBlocking

internal class TroubleshootingCardContent(
    private val troubleshootText: AnnotatedString,
    private val layoutResult: MutableState<TextLayoutResult?>,
    private val colorDelegate: MutableState<Color>,
    private val linkHoverColor: Color,
    private val cursorDelegate: MutableState<PointerIcon>,
    private val linkColor: Color,
    private val jba: JetBrainsAccountProvider,
) {
    @Composable
    operator fun invoke(scope: CopyToClipboardScope) {
        // Reading the state value during composition makes a later cursor change recompose this
        // Text with the new icon.
        val cursor = cursorDelegate.value

        Text(
            modifier = Modifier
                .cursor(cursor)
                .pointerMoveFilter(
                    onMove = TroubleshootingHoverAction(layoutResult, troubleshootText, linkHoverColor, linkColor, colorDelegate, cursorDelegate),
                    onExit = TroubleshootingExitAction(cursorDelegate)
                )
                .pointerInput(troubleshootText.text) {
                    // The gesture block is restarted when the text string changes, and it reads
                    // layoutResult.value at tap time, so hit-testing uses the latest layout.
                    detectTapGestures { offset ->
                        if (copyButtonHovered(
                                layoutResult = layoutResult.value,
                                annotatedText = troubleshootText,
                                pointerPosition = offset
                            )
                        ) {
                            jba.cancelLogin()
                            // runBlocking holds the tapping thread until the fetch finishes, and a
                            // null URL is copied as an empty string.
                            val url = runBlocking { ManualAuthUrlFetcher(jba).fetch() ?: "" }

                            scope.copy(url)
                        }
                    }
                },
            text = troubleshootText,
            onTextLayout = remember(layoutResult) {
                { result: TextLayoutResult -> layoutResult.value = result }
            }
        )
    }
}
