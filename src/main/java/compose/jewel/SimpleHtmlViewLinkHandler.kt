package compose.jewel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import com.jetbrains.toolbox.OSIntegrationManager

private class SimpleHtmlViewLinkHandler(
    private val layoutResult: MutableState<TextLayoutResult>,
    private val text: AnnotatedString,
    private val linkHandler: OSIntegrationManager
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        layoutResult.getLinkAnnotationAtOffset(text, offset)?.item?.let { linkHandler.openUrl(it) }
    }
}
