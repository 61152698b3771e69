/*
 * Places the troubleshooting card inside a CopyToClipboard container and passes all of its
 * constructor values through unchanged.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider

import components.CopyToClipboard

/**
 * The MutableState arguments are shared objects, so writes to layout, color or cursor inside the
 * card are seen by the code that created them.
 */
internal class TroubleshootingCopyContent(private val troubleshootText: AnnotatedString,
                                          private val layoutResult: MutableState<TextLayoutResult?>,
                                          private val colorState: MutableState<Color>,
                                          private val linkHoverColor: Color,
                                          private val cursorState: MutableState<PointerIcon>,
                                          private val linkColor: Color,
                                          private val jba: JetBrainsAccountProvider) {
  @Composable
  operator fun invoke(scope: RowScope) {
    CopyToClipboard {
      // A fresh card content object is built on each composition. It is invoked with the receiver
      // of the CopyToClipboard content lambda, not with the scope argument of this method.
      TroubleshootingCardContent(troubleshootText, layoutResult, colorState, linkHoverColor, cursorState, linkColor, jba)(this)
    }
  }
}
