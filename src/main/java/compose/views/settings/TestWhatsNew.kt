/*
 * Composable test screen with a link button over an HTML view; the HTML shown comes from a
 * remembered string state handed to the button's click action along with the OS integration and
 * application window.
 */
package compose.views.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalOsIntegration

import components.layout.View

import compose.components.LinkButton
import compose.jewel.SimpleHtmlView

import jewel.unit

@Composable
fun TestWhatsNew() {
    // Starts empty, so the HTML view shows nothing until the state is assigned; remember keeps the
    // value across recompositions.
    val renderedHtml = remember { mutableStateOf("") }
    val osIntegration = LocalOsIntegration.current
    View {
        // The state holder, not its current value, goes to the click action, so writes from there
        // recompose the view below.
        LinkButton("ᨾ˯䗪ᨥ嬂Ṋᨭᩐ刑居尕Ⱙ", TestWhatsNewClickAction(osIntegration, renderedHtml, LocalApplicationWindow.current))
        Spacer(Modifier.height(1.unit))
        SimpleHtmlView(renderedHtml.value)
    }
}
